/*
 * A String callback that ignores its argument and does nothing.
 */
package com.cydelor.other.setting

private data object ProcessCardTextCallback : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
