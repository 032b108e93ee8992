/*
 * Calls showPromptMaxLengthToast on the held activity each time it is invoked.
 */
package com.cydelor.edit.aiphoto

internal class PromptMaxLengthToastHandler(private val receiver: AiToolVideoHugComposeAct) : () -> Unit {
    override fun invoke() {
        receiver.showPromptMaxLengthToast()
    }
}
