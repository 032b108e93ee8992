/*
 * Wraps handleCrop as an (Int) -> Unit callback. invoke casts the bound receiver to the activity
 * and passes the slot index through.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CropReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "handleCrop",
    "handleCrop(I)V",
    0,
), (Int) -> Unit {
    override fun invoke(index: Int) {
        (receiver as AiPhotoVideoHugComposeAct).handleCrop(index)
    }
}
