/*
 * Passed as onShowHelp. It calls showHelpDialog on the bound activity, the same target that
 * GuideShowReference uses.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowHelpDialogReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "showHelpDialog",
    "showHelpDialog()V",
    0,
), () -> Unit {
    override fun invoke() {
        (receiver as AiPhotoVideoHugComposeAct).showHelpDialog()
    }
}
