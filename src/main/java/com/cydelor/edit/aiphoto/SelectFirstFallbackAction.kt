/*
 * Stateless; every invocation makes an identical onSelect call.
 */
package com.cydelor.edit.aiphoto

/** 以 1 调用 onSelect */
class SelectFirstFallbackAction(
    private val onSelect: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelect(1)
    }
}
