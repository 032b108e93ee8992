/*
 * Wraps the activity's handleCropSlot as a one-argument callback. The slot index is forwarded
 * unchanged to the bound activity.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `handleCropSlot(index)`.
 */
internal class HandleCropSlotRef(receiver: Any) : FunctionReferenceImpl(
    1, receiver, AiPhotographEditComposeAct::class.java, "handleCropSlot", "handleCropSlot(I)V", 0,
), Function1<Int, Unit> {
    /**
     * The receiver is cast to AiPhotographEditComposeAct, so any other receiver makes this throw
     * ClassCastException.
     */
    override fun invoke(p1: Int) {
        (this.receiver as AiPhotographEditComposeAct).handleCropSlot(p1)
    }
}
