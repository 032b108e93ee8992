/*
 * Frame update callback taking an index and a frame that performs no action.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

private object PreviewFrameUpdateLambda : (Int, FrameLayout) -> Unit {
    override fun invoke(index: Int, frame: FrameLayout) {
    }
}
