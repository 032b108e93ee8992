/*
 * Constraint block for the kill text in ProcessCardContent: it is pinned to the parent's end and
 * spans from parent top to bottom, so its height follows the row while its width wraps the text.
 */
package com.cydelor.other.setting

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal data object ProcessCardButtonConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.width = Dimension.wrapContent
        constrainScope.height = Dimension.fillToConstraints
    }
}
