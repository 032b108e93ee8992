/*
 * Handles a failed product-info query for RemoveAdProDialog: it logs the failure and shows the
 * confirm dialog inside the dialog's coroutine scope.
 */
package com.lanbetec.facefusion

import android.util.Log
import kotlinx.coroutines.launch

class RemoveAdProQueryProductInfoFailure(private val dialog: RemoveAdProDialog) : Function0<Unit> {
    override fun invoke() {
        Log.d(dialog.logTag, "updateProductPrice:query  Failed")
        dialog.scope.launch {
            dialog.showConfirmDialog()
        }
    }
}
