package com.cydelor.edit.aiphoto

internal class PreviewHandler(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    /**
     * The slot index is passed to notifySlotPathOf unchanged.
     */
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.notifySlotPathOf(receiver, i)
    }
}
