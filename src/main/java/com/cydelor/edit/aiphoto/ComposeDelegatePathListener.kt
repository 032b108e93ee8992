/*
 * Forwards each slot id and path pair to the act's onImageSelectedFor, unchanged.
 */
package com.cydelor.edit.aiphoto

internal class ComposeDelegatePathListener(
    private val act: AiPhotographEditComposeAct,
) : Function2<Int, String, Unit> {
    override operator fun invoke(
        slotId: Int,
        path: String
    ) {
        act.onImageSelectedFor(slotId, path)
    }
}
