/*
 * Fills the second slot with a preset file only when that slot is null or empty. Otherwise it only
 * logs the path already there.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.LogUtil

import java.io.File

/** 第二格为空时填入预设图片，否则只打日志 */
internal fun AiPhotoVideoHugComposeAct.loadPresetSecondCell(path: File) {
    if (getSlotPaths().getOrNull(1).isNullOrEmpty()) {
        // getOrNull also treats a list shorter than two as empty, but this assignment would then
        // go out of bounds. Slot paths must hold at least two entries.
        getSlotPaths()[1] = path.absolutePath
        setSlotDirty(true)
        setStitchPath(null)
        refreshGenerateEnabled()
    } else {
        LogUtil.log(getLogTag(), "Solo second cell already available! ${getSlotPaths().getOrNull(1)}")
    }
}
