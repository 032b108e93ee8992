/*
 * Pins an element to the parent's end edge and to both its top and bottom, without setting a width
 * or height.
 */
package com.cydelor.other.setting

import androidx.constraintlayout.compose.ConstrainScope

private data object VipCardButtonConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
