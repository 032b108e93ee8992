/*
 * A no-argument callback that does nothing and returns Unit.
 */
package com.cydelor.other.setting

private data object ProcessCardEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
