/*
 * Creates a new ImagePreviewDialog each time it is invoked as a no-argument factory.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

internal class ImagePreviewDialogFactory : () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog {
        return ImagePreviewDialog()
    }
}
