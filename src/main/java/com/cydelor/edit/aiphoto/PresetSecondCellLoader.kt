/*
 * Puts the file into image slot 2 only when that slot is empty; otherwise it logs the path already
 * there.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.LogUtil
import java.io.File

internal fun loadPresetSecondCell(activity: AiPhotographEditActivity, file: File) {
    val secondCell = activity.imagePaths[2]
    if (secondCell.isNullOrEmpty()) {
        activity.currentIndex = 2
        activity.imagePath = file.absolutePath
    } else {
        LogUtil.d(activity.logTag, "Solo second cell already available! $secondCell")
    }
}
