/*
 * Forwards a clicked chip index unchanged to onPromptChipClickedOf for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class PromptTagHandler(private val receiver: AiToolVideoHugComposeAct) : (Int) -> Unit {
    override fun invoke(i: Int) {
        AiToolVideoHugComposeAct.onPromptChipClickedOf(receiver, i)
    }
}
