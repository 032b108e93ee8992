/*
 * Forwards a slot index and its new image path, unchanged, to the activity's onSlotImageChanged.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

/** 把槽位序号和新的图片路径交给页面处理 */
internal class ComposeDelegatePathLambda(
    private val act: AiPhotoVideoHugComposeAct,
) : Lambda<Unit>(2), (Int, String) -> Unit {
    override fun invoke(index: Int, path: String) {
        act.onSlotImageChanged(index, path)
    }
}
