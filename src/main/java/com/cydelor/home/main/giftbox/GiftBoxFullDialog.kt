package com.cydelor.home.main.giftbox

import android.content.Context

/** The full-screen gift box: claiming plays the reward ad, closing may offer the stay dialog. */
open class GiftBoxFullDialog(context: Context, private val callback: Builder.Callback) :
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
