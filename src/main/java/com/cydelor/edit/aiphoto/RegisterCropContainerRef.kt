/*
 * Exposes registerCropContainer as a two-argument callback that pairs a slot index with its
 * FrameLayout. This lets the rendered screen hand each slot's crop container back to the activity.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to `registerCropContainer(index, container)`.
 */
internal class RegisterCropContainerRef(receiver: Any) : FunctionReferenceImpl(
    2, receiver, AiPhotographEditComposeAct::class.java, "registerCropContainer",
    "registerCropContainer(ILandroid/widget/FrameLayout;)V", 0,
), Function2<Int, FrameLayout, Unit> {
    /**
     * Both arguments are forwarded in order, and a receiver of any other type fails the cast.
     */
    override fun invoke(p1: Int, p2: FrameLayout) {
        (this.receiver as AiPhotographEditComposeAct).registerCropContainer(p1, p2)
    }
}
