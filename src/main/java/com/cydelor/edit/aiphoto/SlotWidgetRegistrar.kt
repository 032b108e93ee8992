/*
 * Function object that passes each slot index together with its AiVideoAddImageWidget, unchanged,
 * to registerSlotWidget on the held activity.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.crop.AiVideoAddImageWidget

internal class SlotWidgetRegistrar(private val receiver: AiToolVideoHugComposeAct) : (Int, AiVideoAddImageWidget) -> Unit {
    override fun invoke(i: Int, p1: AiVideoAddImageWidget) {
        AiToolVideoHugComposeAct.registerSlotWidget(receiver, i, p1)
    }
}
