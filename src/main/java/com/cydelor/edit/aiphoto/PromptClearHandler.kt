/*
 * Calls handlePromptClearRequest on the held activity each time it is invoked.
 */
package com.cydelor.edit.aiphoto

internal class PromptClearHandler(private val receiver: AiToolVideoHugComposeAct) : () -> Unit {
    override fun invoke() {
        receiver.handlePromptClearRequest()
    }
}
