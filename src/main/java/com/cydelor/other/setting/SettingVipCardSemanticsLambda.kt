package com.cydelor.other.setting

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.s_2

/**
 * Attaches the measurer of the VIP card's constraint layout to the semantics receiver.
 */
class SettingVipCardSemanticsLambda(
    private val measurer: Measurer
) : Function1<SemanticsPropertyReceiver, Unit> {
    /**
     * Runs with the receiver for this node's semantics and passes along the measurer held since
     * construction.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        s_2.a(semantics, measurer)
    }
}
