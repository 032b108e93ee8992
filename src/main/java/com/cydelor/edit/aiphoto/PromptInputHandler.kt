/*
 * Forwards each new prompt text unchanged to onPromptChangedOf for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class PromptInputHandler(private val receiver: AiToolVideoHugComposeAct) : (String) -> Unit {
    override fun invoke(p0: String) {
        AiToolVideoHugComposeAct.onPromptChangedOf(receiver, p0)
    }
}
