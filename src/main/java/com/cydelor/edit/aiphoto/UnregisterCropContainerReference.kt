/*
 * Passed as onUnregisterCropContainer. It forwards the slot index to unregisterCropContainer,
 * keyed by the same index that RegisterCropContainerReference uses.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UnregisterCropContainerReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "unregisterCropContainer",
    "unregisterCropContainer(I)V",
    0,
), (Int) -> Unit {
    override fun invoke(index: Int) {
        (receiver as AiPhotoVideoHugComposeAct).unregisterCropContainer(index)
    }
}
