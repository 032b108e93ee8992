/*
 * Exposes previewSlot as a callback taking a slot index. It is passed as the slot preview update
 * handler.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `previewSlot(index)`.
 */
internal class PreviewSlotRef(receiver: Any) : FunctionReferenceImpl(
    1, receiver, AiPhotographEditComposeAct::class.java, "previewSlot", "previewSlot(I)V", 0,
), Function1<Int, Unit> {
    /**
     * The receiver must be an AiPhotographEditComposeAct for this cast to succeed.
     */
    override fun invoke(p1: Int) {
        (this.receiver as AiPhotographEditComposeAct).previewSlot(p1)
    }
}
