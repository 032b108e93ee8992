package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [AiPhotographEditComposeAct.showHelpDialog], used when the guide is shown on launch.
 */
private class GuideShowHelpRef(receiver: Any) : FunctionReferenceImpl(
    0, receiver, AiPhotographEditComposeAct::class.java, "showHelpDialog", "showHelpDialog()V", 0,
), Function0<Unit> {
    /**
     * Same target as OnCreateShowHelpRef; the cast throws if the receiver is not this activity.
     */
    override fun invoke() {
        (this.receiver as AiPhotographEditComposeAct).showHelpDialog()
    }
}
