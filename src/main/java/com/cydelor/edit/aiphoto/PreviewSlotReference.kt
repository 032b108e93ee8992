/*
 * Forwards a slot index to previewSlot on the bound activity. invoke casts the receiver each time,
 * so the receiver must be that activity.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PreviewSlotReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "previewSlot",
    "previewSlot(I)V",
    0,
), (Int) -> Unit {
    override fun invoke(index: Int) {
        (receiver as AiPhotoVideoHugComposeAct).previewSlot(index)
    }
}
