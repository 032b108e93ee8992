/*
 * Wraps a frame setup callback as a function object that forwards each attached frame to it.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

private class BannerFrameAttachedLambda(
    private val setup: (FrameLayout) -> Unit,
) : (FrameLayout) -> Unit {
    override fun invoke(frame: FrameLayout) {
        setup(frame)
    }
}
