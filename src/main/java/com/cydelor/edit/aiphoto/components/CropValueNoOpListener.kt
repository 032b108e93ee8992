/*
 * A single shared Int listener that ignores every value it receives.
 */
package com.cydelor.edit.aiphoto.components

private object CropValueNoOpListener : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
