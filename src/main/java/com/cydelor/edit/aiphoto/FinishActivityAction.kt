package com.cydelor.edit.aiphoto

/**
 * Back action: finishes the activity.
 */
internal class FinishActivityAction(private val act: AiPhotographEditComposeAct) : Function0<Unit> {
    override fun invoke() {
        // Finishes at once; nothing is saved or confirmed here.
        act.finish()
    }
}
