/*
 * Error callback that ignores any Throwable passed to it.
 */
package com.cydelor.edit.aiphoto

/** 裁剪被取消时不做任何处理。 */
internal object CropErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}
