/*
 * Factory function object that builds a new FrameLayout from a Context, runs the setup callback on
 * it, then returns that frame.
 */
package com.cydelor.edit.aiphoto

import android.content.Context
import android.widget.FrameLayout

private class BannerFrameFactory(
    private val setup: (FrameLayout) -> Unit,
) : (Context) -> FrameLayout {
    override fun invoke(context: Context): FrameLayout {
        val frame = FrameLayout(context)
        setup(frame)
        return frame
    }
}
