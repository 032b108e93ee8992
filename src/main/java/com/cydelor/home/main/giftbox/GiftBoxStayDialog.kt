package com.cydelor.home.main.giftbox

import android.content.Context

/** Offered when the full gift box is closed without its reward: claim it after all, or leave. */
class GiftBoxStayDialog(context: Context, private val callback: Builder.Callback) :
    GiftBoxClaimDialog(context) {

    class Builder {
        interface Callback {
            fun onClose()
            fun onClaim()
        }
    }

    override fun onClaim() {
        callback.onClaim()
    }

    override fun onClose() {
        callback.onClose()
    }
}
