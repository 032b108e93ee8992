package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cydelor.home.R

/**
 * The gift-box dialogs of the home feed: a title, a claim button and a close button. Either button
 * closes the dialog first and then calls [onClaim] or [onClose].
 */
open class GiftBoxClaimDialog(context: Context) : Dialog(context, R.style.HomeSettingDialog) {

    init {
        setContentView(R.layout.home_dialog_giftbox)
        findViewById<View>(R.id.btnGiftboxClaim).setOnClickListener {
            dismiss()
            onClaim()
        }
        findViewById<View>(R.id.btnGiftboxClose).setOnClickListener {
            dismiss()
            onClose()
        }
    }

    protected open fun onClaim() {}

    protected open fun onClose() {}

    protected fun setTitleText(title: CharSequence?) {
        if (!title.isNullOrEmpty()) findViewById<TextView>(R.id.tvGiftboxTitle).text = title
    }
}
