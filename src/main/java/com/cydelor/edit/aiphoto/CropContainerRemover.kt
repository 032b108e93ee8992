/*
 * Forwards a slot index unchanged to dropSlot for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class CropContainerRemover(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.dropSlot(receiver, i)
    }
}
