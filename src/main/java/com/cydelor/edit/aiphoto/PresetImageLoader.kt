/*
 * Puts a preset file into slot 2 of imagePaths through onImagePicked, with currentIndex set to 2.
 * A slot that is already filled is kept and only logged.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.LogUtil
import java.io.File

/** 把预设图片填入 imagePaths[2]；该位置已有图片时只记日志。 */
internal fun AiPhotoVideoHugActivity.applyPresetImage(
    file: File
) {
    val existing = imagePaths[2]
    if (!existing.isNullOrEmpty()) {
        LogUtil.debug(logTag, "Solo second cell already available! $existing")
    } else {
        currentIndex = 2
        onImagePicked(file.absolutePath)
    }
}
