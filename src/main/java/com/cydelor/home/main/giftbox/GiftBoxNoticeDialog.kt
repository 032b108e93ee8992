package com.cydelor.home.main.giftbox

import android.content.Context

/** The notice that a gift box is ready; its buttons go to [NoticeDialogListener]. */
class GiftBoxNoticeDialog(context: Context, private var listener: NoticeDialogListener?) :
    GiftBoxClaimDialog(context) {

    fun setListener(listener: NoticeDialogListener?) {
        this.listener = listener
    }

    override fun onClaim() {
        listener?.onClaim()
    }

    override fun onClose() {
        listener?.onClose()
    }
}
