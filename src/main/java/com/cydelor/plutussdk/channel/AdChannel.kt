package com.cydelor.plutussdk.channel

import com.cydelor.plutussdk.common.AdChannelType

/**
 * One ad network: loads a unit for a param and answers once with it (a unit of AdType.NONE when
 * the load failed).
 */
interface AdChannel {
    val type: AdChannelType

    fun load(param: AdLoadParam, callback: (AdUnit) -> Unit)
}
