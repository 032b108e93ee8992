/*
 * Supplies a callable that accepts a visibility flag and ignores it.
 */
package com.cydelor.edit.aiphoto.components

internal object RefPromptEditorToggleIgnore {
    operator fun invoke(visible: Boolean) {}
}
