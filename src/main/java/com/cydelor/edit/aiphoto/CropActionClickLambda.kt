/*
 * Function object that forwards each crop action click to the wrapped callback.
 */
package com.cydelor.edit.aiphoto

private class CropActionClickLambda(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
