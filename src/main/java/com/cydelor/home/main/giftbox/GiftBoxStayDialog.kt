package com.cydelor.home.main.giftbox

import android.content.Context

/** Offered when the full gift box is closed without its reward: claim it after all, or leave. */
class GiftBoxStayDialog(context: Context, callback: Builder.Callback) :
    GiftBoxFullDialog(context, callback) {

    class Builder {
        interface Callback : GiftBoxFullDialog.Builder.Callback
    }
}
