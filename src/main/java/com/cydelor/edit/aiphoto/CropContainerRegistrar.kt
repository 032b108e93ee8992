/*
 * Function object that passes each slot index and its FrameLayout, unchanged, to storeSlotLayoutOf
 * on the held activity.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

internal class CropContainerRegistrar(private val receiver: AiToolVideoHugComposeAct) : (Int, FrameLayout) -> Unit {
    override fun invoke(i: Int, p1: FrameLayout) {
        AiToolVideoHugComposeAct.storeSlotLayoutOf(receiver, i, p1)
    }
}
