package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.cydelor.base.R

/**
 * Base of the app's centred content dialogs: DialogTheme window, a width of 85% of the screen and
 * the given height (WRAP_CONTENT by default). Subclasses report button clicks through [dialogListener]
 * or [dialogCallback]; [Listener.onDismiss] runs whenever the dialog is dismissed.
 */
open class BaseDialog @JvmOverloads constructor(
    context: Context,
    private val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
) : Dialog(context, R.style.DialogTheme) {

    /**
     * Click events of the confirm-style dialogs. Every method has an empty default, so a caller
     * overrides only the ones its dialog fires.
     */
    interface Listener {
        fun onPositiveClicked() {}
        fun onCancelClicked() {}
        fun onCloseClicked() {}
        fun onConfirm() {}
        fun onCancel() {}
        fun onClose() {}
        fun onDismiss() {}
    }

    /**
     * Click events of the action-style dialogs (confirm, cancel, close).
     */
    interface Callback {
        fun onClickConfirm() {}
        fun onClickCancel() {}
        fun onClickClose() {}
    }

    protected var dialogListener: Listener? = null
    protected var dialogCallback: Callback? = null

    init {
        setOnDismissListener { dialogListener?.onDismiss() }
    }

    fun setListener(listener: Listener?) {
        dialogListener = listener
    }

    fun setCallback(callback: Callback?) {
        dialogCallback = callback
    }

    override fun onStart() {
        super.onStart()
        window?.run {
            setGravity(Gravity.CENTER)
            setLayout((context.resources.displayMetrics.widthPixels * 0.85f).toInt(), height)
        }
    }
}
