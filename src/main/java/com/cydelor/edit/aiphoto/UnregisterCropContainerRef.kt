/*
 * Exposes unregisterCropContainer as a callback taking a slot index. It pairs with the register
 * callback, which the screen uses to hand over a slot's container.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `unregisterCropContainer(index)`.
 */
internal class UnregisterCropContainerRef(receiver: Any) : FunctionReferenceImpl(
    1, receiver, AiPhotographEditComposeAct::class.java, "unregisterCropContainer",
    "unregisterCropContainer(I)V", 0,
), Function1<Int, Unit> {
    /**
     * The cast expects an AiPhotographEditComposeAct receiver and throws ClassCastException
     * otherwise.
     */
    override fun invoke(p1: Int) {
        (this.receiver as AiPhotographEditComposeAct).unregisterCropContainer(p1)
    }
}
