/*
 * Constrains an element to begin at anchorA's start, sit offset below anchorA's bottom, and extend
 * to margin before anchorB's start.
 */
package com.cydelor.other.setting

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class VipCardPriceConstraints(
    private val anchorA: ConstrainedLayoutReference,
    private val anchorB: ConstrainedLayoutReference,
    private val margin: Dp,
    private val offset: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(anchorA.start)
        constrainScope.end.linkTo(anchorB.start, margin)
        constrainScope.top.linkTo(anchorA.bottom, offset)
        // fillToConstraints makes the width equal the span between the two horizontal links, less
        // the margin.
        constrainScope.width = Dimension.fillToConstraints
    }
}
