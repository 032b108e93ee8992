/*
 * Exposes handleGenerate as a no-argument callback for the generate action. invoke casts the bound
 * receiver to the activity before the call.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class HandleGenerateReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "handleGenerate",
    "handleGenerate()V",
    0,
), () -> Unit {
    override fun invoke() {
        (receiver as AiPhotoVideoHugComposeAct).handleGenerate()
    }
}
