/*
 * Supplies a callable that takes no arguments and does nothing when invoked.
 */
package com.cydelor.edit.aiphoto.components

internal object RefPromptEditorNoOp {
    operator fun invoke() {}
}
