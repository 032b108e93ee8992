package com.cydelor.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.app.Dialog
import com.cydelor.base.R
import com.cydelor.common.utils.LogUtil

/**
 * A loading spinner shown over a screen while work runs. Back cancels it (unless the caller made
 * it non-cancelable) and the listener hears of the cancel; show and dismiss failures are logged,
 * not thrown.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    interface LoadingDialogListener {
        fun onCancel()
    }

    private var listener: LoadingDialogListener? = null

    fun setListener(listener: LoadingDialogListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setOnCancelListener { listener?.onCancel() }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            LogUtil.error(TAG, "show failed: ${e.message}")
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            LogUtil.error(TAG, "dismiss failed: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "LoadingDialog"
    }
}
