/*
 * Passes the action of a captured CtaState to handleCtaActionOf, reading ctaState.action each time
 * it is invoked.
 */
package com.cydelor.edit.aiphoto

internal class CtaActionHandler(
    private val act: AiToolVideoHugComposeAct,
    private val ctaState: AiToolVideoHugComposeAct.CtaState,
) : () -> Unit {
    override fun invoke() {
        AiToolVideoHugComposeAct.handleCtaActionOf(act, ctaState.action)
    }
}
