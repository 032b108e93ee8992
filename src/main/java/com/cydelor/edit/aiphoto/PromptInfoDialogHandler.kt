/*
 * Calls showPromptInfoDialog on the held activity each time it is invoked.
 */
package com.cydelor.edit.aiphoto

internal class PromptInfoDialogHandler(private val receiver: AiToolVideoHugComposeAct) : () -> Unit {
    override fun invoke() {
        receiver.showPromptInfoDialog()
    }
}
