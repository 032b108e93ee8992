package com.cydelor.plutussdk.channel.chlImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdChannel
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.FailedAdUnit
import com.cydelor.plutussdk.common.AdType
import error.AdError
import log.LogCategory

/**
 * What every channel does with a load's answer: tell the param's listener, then hand the unit on.
 * A failure answers a FailedAdUnit (AdType.NONE).
 */
abstract class AdChlBase(protected val context: AdContext) : AdChannel {

    /** Network-side wrapper of one loaded ad; told the unit it belongs to. */
    abstract class AdWrapper {
        var unit: AdUnit? = null
            internal set

        open fun destroy() {}

        /** Closes the ad while it shows full screen (the placeholder's close). */
        open fun close() {
            adplaceholder.AdPlaceholder.closeShowing()
        }
    }

    protected fun answer(param: AdLoadParam, unit: AdUnit, callback: (AdUnit) -> Unit) {
        val listener = param.listener
        if (unit.adType == AdType.NONE) {
            listener?.onAdLoadFailed(param, unit.getError() ?: AdError(-1, "load failure"))
        } else {
            listener?.onAdLoaded(unit)
        }
        callback(unit)
    }

    protected fun fail(param: AdLoadParam, code: Int, msg: String, callback: (AdUnit) -> Unit) {
        context.logger.error("[Plutus]${type.value}", LogCategory.channel(), 0, "load failure $code $msg, $param")
        answer(param, FailedAdUnit(context, code, "${type.value}-${param.adType.value} $msg"), callback)
    }
}
