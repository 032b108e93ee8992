/*
 * Lets the screen register the FrameLayout that hosts the crop view for a slot index. invoke casts
 * the bound receiver to the activity and forwards both arguments in order. It pairs with
 * UnregisterCropContainerReference, which takes only the index.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RegisterCropContainerReference(receiver: Any) : FunctionReferenceImpl(
    2,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "registerCropContainer",
    "registerCropContainer(ILandroid/widget/FrameLayout;)V",
    0,
), (Int, FrameLayout) -> Unit {
    override fun invoke(index: Int, container: FrameLayout) {
        (receiver as AiPhotoVideoHugComposeAct).registerCropContainer(
            index,
            container,
        )
    }
}
