/*
 * Exposes handlePickImage as a callback that takes a slot index. The edit screen calls it, and it
 * forwards that index unchanged.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `handlePickImage(index)`.
 */
internal class HandlePickImageRef(receiver: Any) : FunctionReferenceImpl(
    1, receiver, AiPhotographEditComposeAct::class.java, "handlePickImage", "handlePickImage(I)V", 0,
), Function1<Int, Unit> {
    /**
     * The receiver must be an AiPhotographEditComposeAct, or the cast throws ClassCastException.
     */
    override fun invoke(p1: Int) {
        (this.receiver as AiPhotographEditComposeAct).handlePickImage(p1)
    }
}
