/*
 * A unit built already failed: from construction its error holds the given code and message and
 * its status is ShowFailed. Its show and release do nothing.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.ShowParam
import error.AdError

class FailedAdUnit(
    context: AdContext,
    code: Int,
    msg: String
) : AdUnit(context, AdParam.create()) {

    init {
        setError(AdError(code, msg))
        setStatus(Status.ShowFailed)
    }

    // Nothing to show: this unit is created already failed.
    override fun show(param: ShowParam) {
    }

    override fun release() {
    }
}
