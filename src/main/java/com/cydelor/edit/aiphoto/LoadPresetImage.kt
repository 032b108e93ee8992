/*
 * Fills image slot 2 with the given file only when that slot has no path yet; otherwise it logs
 * the existing path and leaves the slot as it is.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.LogUtil

import java.io.File

fun loadPresetImage(activity: RefToVideoEditActivity, file: File) {
    val secondImagePath = activity.getImagePaths()[2]

    if (secondImagePath.isNullOrEmpty()) {
        activity.setCurrentImageIndex(2)
        activity.applyImagePathStatic(file.absolutePath, centerCrop = false)
    } else {
        LogUtil.logI(activity.getLogTag(), "Solo second cell already available! $secondImagePath")
    }
}
