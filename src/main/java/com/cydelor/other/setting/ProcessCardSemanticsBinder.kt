/*
 * Turns a Measurer into a semantics block that passes each SemanticsPropertyReceiver, together
 * with that stored Measurer, to s_2.a.
 */
package com.cydelor.other.setting

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.s_2

private class ProcessCardSemanticsBinder(
    private val measurer: Measurer,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        s_2.a(semanticsPropertyReceiver, measurer)
    }
}
