/*
 * Runs the stored action when the dialog's positive button is pressed; the negative, extra and
 * dismiss callbacks do nothing.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.AdDialog

class RefToImageConfirmDialogListener internal constructor(
    private val action: () -> Unit,
    private val activity: RefToImageEditActivity,
) : AdDialog.AdDialogListener {

    override fun onPositive() {
        action.invoke()
    }

    override fun onNegative() {
    }

    override fun onExtra() {
    }

    override fun onDismiss() {
    }
}
