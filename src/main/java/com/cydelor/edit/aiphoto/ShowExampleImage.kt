package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.LogUtil
import java.io.File

/**
 * Load an example image into the second slot and reset the user-picked flag.
 */
private fun showExampleImage(activity: AiToolVideoHugActivity, file: File) {
    activity.setCurrentSlot(2)
    activity.applyPickedImageFromPath(file.absolutePath, fromAlbum = false)
    // Cleared after applying, so the example never ends up marked as user-picked.
    activity.setUserPicked(false)
    LogUtil.debug(activity.getLogTag(), "双图模式下清空所有图片后，加载示例图片到第二张位置，重置用户选择图片标记")
}
