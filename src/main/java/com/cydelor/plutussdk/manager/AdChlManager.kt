/*
 * Keeps one AdChannel per AdChannelType, with the AdMob, Ad Manager and TopOn channels registered
 * at construction; getChannel never returns null, since a type with no channel gets an object
 * whose load reports a failed unit.
 */
package com.cydelor.plutussdk.manager

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdChannelType
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds one channel per network. A network the SDK has no channel for answers every load with a
 * failed unit.
 */
open class AdChlManager(private val context: AdContext) {

    private val channels = ConcurrentHashMap<AdChannelType, AdChannel>()

    init {
        register(AdChlAdmob(context))
        register(AdChlAdManager(context))
        register(AdChlTopon(context))
    }

    fun register(channel: AdChannel) {
        // Keyed by the channel's own type, so a later channel of the same type replaces the
        // earlier one.
        channels[channel.type] = channel
    }

    open fun getChannel(type: AdChannelType): AdChannel = channels[type] ?: Unsupported(type)

    private inner class Unsupported(override val type: AdChannelType) : AdChannel {
        override fun load(param: AdLoadParam, callback: (AdUnit) -> Unit) {
            // The callback runs at once on the caller's thread with a FailedAdUnit of code -1.
            callback(FailedAdUnit(context, -1, "${type.value} channel not available"))
        }
    }
}
