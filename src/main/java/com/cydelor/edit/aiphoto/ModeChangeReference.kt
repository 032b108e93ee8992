/*
 * Passes the mode chosen on screen to the activity's handleModeChange.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.aiphoto.components.AiPhotoComposeMode

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ModeChangeReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "handleModeChange",
    "handleModeChange(Lcom/cydelor/edit/aiphoto/components/AiPhotoComposeMode;)V",
    0,
), (AiPhotoComposeMode) -> Unit {
    /**
     * The receiver is cast on each call. A receiver that is not the activity throws
     * ClassCastException.
     */
    override fun invoke(mode: AiPhotoComposeMode) {
        (receiver as AiPhotoVideoHugComposeAct).handleModeChange(mode)
    }
}
