/*
 * Forwards a slot index unchanged to openCropScreenOf for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class CropHandler(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.openCropScreenOf(receiver, i)
    }
}
