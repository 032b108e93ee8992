package com.cydelor.plutussdk.channel

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * What a unit was loaded with: its load param (null for a unit made without a load), format,
 * network, unit id and price.
 */
class AdParam private constructor(
    val loadParam: AdLoadParam?,
    val adType: AdType,
    val channelType: AdChannelType,
    val unitId: String,
    val sceneId: String,
    val price: Double,
) {
    companion object {
        /** Default params: no ad, no network. */
        @JvmStatic
        fun create(): AdParam = AdParam(null, AdType.NONE, AdChannelType.None, "", "", 0.0)

        @JvmStatic
        fun create(loadParam: AdLoadParam): AdParam = AdParam(
            loadParam, loadParam.adType, loadParam.channelType, loadParam.unitId, loadParam.sceneId, loadParam.price
        )
    }
}
