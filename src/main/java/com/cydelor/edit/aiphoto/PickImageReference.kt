/*
 * Forwards the slot index from the screen's pick-image action to handlePickImage on the bound
 * activity. The receiver is cast on each call.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PickImageReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "handlePickImage",
    "handlePickImage(I)V",
    0,
), (Int) -> Unit {
    override fun invoke(index: Int) {
        (receiver as AiPhotoVideoHugComposeAct).handlePickImage(index)
    }
}
