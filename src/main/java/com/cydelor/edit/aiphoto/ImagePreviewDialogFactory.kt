/*
 * Supplier that builds a new ImagePreviewDialog on each call and never reuses one.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

/** 每次调用创建新的 [ImagePreviewDialog] */
internal object ImagePreviewDialogFactory : () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog = ImagePreviewDialog()
}
