/*
 * Drops every non-digit character before passing the text on, so "4a2" reaches onResult as "42".
 */
package com.cydelor.other.setting

internal class ProcessCardDigitsFilter(
    private val onResult: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(newText: String) {
        onResult(newText.filter { char -> char.isDigit() })
    }
}
