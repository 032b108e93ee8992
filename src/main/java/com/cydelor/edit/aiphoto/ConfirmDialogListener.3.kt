/*
 * Adapts an AdDialog listener so that only the positive button acts, by running onConfirm;
 * negative, extra and dismiss events do nothing.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.AdDialog

class RefToVideoConfirmDialogListener(
    private val onConfirm: () -> Unit,
    private val activity: RefToVideoEditActivity
) : AdDialog.AdDialogListener {

    override fun onPositive() {
        onConfirm()
    }

    override fun onNegative() {}

    override fun onExtra() {}

    override fun onDismiss() {}
}
