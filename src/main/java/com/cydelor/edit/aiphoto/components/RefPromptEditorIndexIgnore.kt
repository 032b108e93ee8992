/*
 * Supplies an index-change handler that discards the index and does nothing.
 */
package com.cydelor.edit.aiphoto.components

internal object RefPromptEditorIndexIgnore {
    fun onIndexChanged(index: Int) {}
}
