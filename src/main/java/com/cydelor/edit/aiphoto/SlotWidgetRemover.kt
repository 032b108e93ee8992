/*
 * Forwards a slot index unchanged to removeSlotWidgetOf for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class SlotWidgetRemover(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.removeSlotWidgetOf(receiver, i)
    }
}
