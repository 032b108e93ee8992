/*
 * A singleton factory that returns a new ImagePreviewDialog on every call.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

object ImagePreviewViewFactory : () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog {
        return ImagePreviewDialog()
    }
}
