/*
 * Forwards the index of a chosen proportion unchanged to act.handleProportionNodeClick.
 */
package com.cydelor.edit.aiphoto

internal class AiPhotoProportionNodeClick(
    private val act: AiPhotoExpandComposeAct,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        act.handleProportionNodeClick(index)
    }
}
