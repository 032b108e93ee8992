/*
 * Frame-ready callback whose body is empty, so receiving a frame does nothing.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

private object PreviewFrameReadyLambda : (FrameLayout) -> Unit {
    override fun invoke(frame: FrameLayout) {
    }
}
