/*
 * Puts the given file into image slot 2 only when that slot has no path yet; if a path is already
 * there, it is kept and logged.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.LogUtil
import java.io.File

class PresetSecondCellAction(
    private val activity: RefToImageEditActivity,
    private val sourceFile: File
) : Runnable {
    override fun run() {
        val secondCellPath = activity.getImagePaths()[2]
        if (secondCellPath.isNullOrEmpty()) {
            activity.currentImageIndex = 2
            activity.forwardSetImagePath(sourceFile.absolutePath, false)
            return
        }
        LogUtil.info(activity.getLogTag(), "Solo second cell already available! $secondCellPath")
    }
}
