package com.cydelor.home.main.giftbox

import android.content.Context
import android.view.Gravity

/** The small gift-box offer on the home feed; its buttons go to [GiftBoxDialogListener]. */
class GiftBoxDialog(context: Context) : GiftBoxClaimDialog(context) {

    private var listener: GiftBoxDialogListener? = null

    /** [topOffset] places the dialog below the status bar. */
    constructor(context: Context, listener: GiftBoxDialogListener?, topOffset: Int) : this(context) {
        this.listener = listener
        window?.setGravity(Gravity.TOP)
        window?.attributes = window?.attributes?.apply { y = topOffset }
    }

    constructor(context: Context, config: GiftBoxConfig?) : this(context) {
        updateConfig(config)
    }

    fun setListener(listener: GiftBoxDialogListener?) {
        this.listener = listener
    }

    fun updateConfig(config: GiftBoxConfig?) {
        setTitleText(config?.title)
    }

    override fun onClaim() {
        listener?.onClaim()
    }

    override fun onClose() {
        listener?.onClose()
    }
}
