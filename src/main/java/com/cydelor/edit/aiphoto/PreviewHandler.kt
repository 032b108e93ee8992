package com.cydelor.edit.aiphoto

internal class PreviewHandler(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    /**
     * The slot index is passed to previewSlotPhotoOf unchanged.
     */
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.previewSlotPhotoOf(receiver, i)
    }
}
