/*
 * Adapts AdDialog callbacks so that only a positive answer runs the stored action, while negative,
 * close and dismiss do nothing.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.AdDialog

class AltConfirmDialogListener internal constructor(
    private val action: () -> Unit,
    private val act: AiToolVideoHugComposeAct,
) : AdDialog.AdDialogListener {
    override fun onPositive() {
        action()
    }

    override fun onNegative() {}

    override fun onClose() {}

    override fun onDismiss() {}
}
