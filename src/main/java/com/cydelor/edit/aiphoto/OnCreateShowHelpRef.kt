/*
 * Exposes showHelpDialog as a no-argument callback. It is passed as the help click handler for the
 * rendered edit screen.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A bound member reference to [AiPhotographEditComposeAct.showHelpDialog].
 */
internal class OnCreateShowHelpRef(receiver: Any) : FunctionReferenceImpl(
    0, receiver, AiPhotographEditComposeAct::class.java, "showHelpDialog", "showHelpDialog()V", 0,
), Function0<Unit> {
    /**
     * The cast requires an AiPhotographEditComposeAct receiver, or it throws ClassCastException.
     */
    override fun invoke() {
        (this.receiver as AiPhotographEditComposeAct).showHelpDialog()
    }
}
