/*
 * Calls showGuideDialog on the held activity, exactly as GuideDialogHandler does.
 */
package com.cydelor.edit.aiphoto

internal class GuideDialogOnLaunch(private val receiver: AiToolVideoHugComposeAct) : () -> Unit {
    override fun invoke() {
        receiver.showGuideDialog()
    }
}
