/*
 * Places the input field 10dp from the parent's start and 6dp inside its top and bottom edges.
 * Width and height are left to the field's own modifiers.
 */
package com.cydelor.other.setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal data object ProcessCardFieldConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start, 10.dp)
        constrainScope.top.linkTo(constrainScope.parent.top, 6.dp)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom, 6.dp)
    }
}
