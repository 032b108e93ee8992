/*
 * Closes the held activity by calling finish each time it is invoked.
 */
package com.cydelor.edit.aiphoto

internal class AiToolFinishActivityAction(private val act: AiToolVideoHugComposeAct) : () -> Unit {
    override fun invoke() {
        act.finish()
    }
}
