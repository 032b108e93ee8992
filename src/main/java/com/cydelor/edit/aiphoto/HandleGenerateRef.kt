/*
 * Exposes handleGenerate as a no-argument callback. It is passed as the generate click handler
 * when the edit screen is rendered.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [AiPhotographEditComposeAct.handleGenerate].
 */
internal class HandleGenerateRef(receiver: Any) : FunctionReferenceImpl(
    0, receiver, AiPhotographEditComposeAct::class.java, "handleGenerate", "handleGenerate()V", 0,
), Function0<Unit> {
    /**
     * The cast requires an AiPhotographEditComposeAct receiver and throws ClassCastException for
     * any other.
     */
    override fun invoke() {
        (this.receiver as AiPhotographEditComposeAct).handleGenerate()
    }
}
