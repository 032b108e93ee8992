/*
 * A single shared factory object. Each call builds a new ImagePreviewDialog, so no dialog instance
 * is reused.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.dialog.ImagePreviewDialog

import kotlin.jvm.internal.Lambda

/** 创建图片预览弹窗 */
internal object ImagePreviewDialogFactory : Lambda<ImagePreviewDialog>(0), () -> ImagePreviewDialog {
    override fun invoke(): ImagePreviewDialog {
        return ImagePreviewDialog()
    }
}
