/*
 * A RelativeLayout that works as an unlock confirmation panel. It inflates its child layout only
 * the first time it is made visible, wires three buttons, and hides itself after any of them is
 * clicked. Confirm and cancel notify the listener set through setListener before hiding, while
 * close hides without notifying.
 */
package com.cydelor.edit.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.cydelor.edit.LayoutIds
import com.cydelor.edit.ResourceIds

class UnlockConfirmDialog(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    interface UnlockListener {
        fun onConfirm()

        fun onCancel()
    }

    private var listener: UnlockListener? = null

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(LayoutIds.unlockConfirm, this, true)
        findViewById<View>(ResourceIds.confirmButton).setOnClickListener {
            listener?.onConfirm()
            visibility = GONE
        }
        findViewById<View>(ResourceIds.cancelButton).setOnClickListener {
            listener?.onCancel()
            visibility = GONE
        }
        findViewById<View>(ResourceIds.closeButton).setOnClickListener {
            visibility = GONE
        }
    }

    fun setListener(listener: UnlockListener?) {
        this.listener = listener
    }

    private var inflated = false

    // The layout is inflated lazily the first time the dialog is shown.
    override fun setVisibility(visibility: Int) {
        // The flag is set before inflating, so later show calls skip inflation. Hiding the panel
        // before its first show inflates nothing, so the buttons have no handlers until then.
        if (visibility == View.VISIBLE && !inflated) {
            inflated = true
            inflateLayout()
        }
        super.setVisibility(visibility)
    }
}
