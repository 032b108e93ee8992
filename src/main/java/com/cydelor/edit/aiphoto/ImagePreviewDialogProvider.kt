/*
 * Factory that builds a new ImagePreviewDialog each time it is invoked.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

private object ImagePreviewDialogProvider : () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog {
        return ImagePreviewDialog()
    }
}
