/*
 * Forwards a slot index unchanged to pickSlotPhotoOf for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class PickImageHandler(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.pickSlotPhotoOf(receiver, i)
    }
}
