/*
 * Creates a new image preview dialog on each call, so no dialog instance is shared.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

/**
 * Factory for creating [ImagePreviewDialog] instances.
 */
private object ImagePreviewDialogFactory : () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog {
        return ImagePreviewDialog()
    }
}
