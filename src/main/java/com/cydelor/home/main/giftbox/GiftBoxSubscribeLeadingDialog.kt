package com.cydelor.home.main.giftbox

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.cydelor.home.R

/**
 * The one-time dialog that leads a non-VIP user who has shared back to the subscribe page: its
 * button calls the subscribe listener and closes, the close button only closes.
 */
class GiftBoxSubscribeLeadingDialog(private val activity: Activity) :
    Dialog(activity, R.style.HomeSettingDialog) {

    private var onSubscribe: (() -> Unit)? = null

    init {
        setContentView(R.layout.home_dialog_giftbox_subscribe)
        findViewById<View>(R.id.btnGiftboxSubscribe).setOnClickListener {
            onSubscribe?.invoke()
            dismiss()
        }
        findViewById<View>(R.id.btnGiftboxClose).setOnClickListener { dismiss() }
    }

    fun setOnSubscribeListener(listener: () -> Unit) {
        onSubscribe = listener
    }

    override fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        super.show()
    }

    fun dismissIfShowing() {
        if (isShowing) dismiss()
    }
}
