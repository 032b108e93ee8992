/*
 * Wraps onClick as a no-argument function object that simply calls it.
 */
package com.cydelor.other.setting

private class UserIdCardAction(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
