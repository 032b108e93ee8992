package com.cydelor.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.app.Dialog
import android.animation.ValueAnimator
import android.widget.TextView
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
    private var progress = 0
    private var progressAnimator: ValueAnimator? = null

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

    /** Counts the shown percentage up (or down) to [target] over [durationMs]. */
    fun updateProgress(target: Int, durationMs: Long) {
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofInt(progress, target).setDuration(durationMs).apply {
            addUpdateListener {
                progress = it.animatedValue as Int
                findViewById<TextView>(R.id.tv_base_loading)?.text = "$progress%"
            }
            start()
        }
    }

    fun setProgress(target: Int, durationMs: Long) = updateProgress(target, durationMs)

    /** Leaves the percentage where it is. */
    fun stopProgress() {
        progressAnimator?.cancel()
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
