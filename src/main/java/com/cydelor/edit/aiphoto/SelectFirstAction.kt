/*
 * Holds no state, so invoking it twice selects twice.
 */
package com.cydelor.edit.aiphoto

/** 以 1 调用 onSelect */
class SelectFirstAction(
    private val onSelect: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelect(1)
    }
}
