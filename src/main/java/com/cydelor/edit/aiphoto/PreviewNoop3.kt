/*
 * Parameterless callback object that does nothing when it is called.
 */
package com.cydelor.edit.aiphoto

private object PreviewNoop3 : () -> Unit {
    override fun invoke() {
    }
}
