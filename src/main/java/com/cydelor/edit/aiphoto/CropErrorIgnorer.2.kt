/*
 * Error handler that ignores any throwable passed to it.
 */
package com.cydelor.edit.aiphoto

private object CropErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
