/*
 * Each call checks prompt again, and a null prompt counts as empty, so null also goes to onEmpty.
 */
package com.cydelor.edit.aiphoto

/**
 * prompt 为空时调用 onEmpty(1)，否则调用 onFilled(1)。
 */
class PromptTargetAction(
    private val prompt: String?,
    private val onEmpty: (Int) -> Unit,
    private val onFilled: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (prompt.isNullOrEmpty()) onEmpty(1) else onFilled(1)
    }
}
