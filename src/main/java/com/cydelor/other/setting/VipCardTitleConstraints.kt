/*
 * Anchors an element to the parent's top-start corner, with no margins and no size set.
 */
package com.cydelor.other.setting

import androidx.constraintlayout.compose.ConstrainScope

private data object VipCardTitleConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
    }
}
