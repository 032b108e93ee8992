/*
 * Ignores the index and the FrameLayout. A no-op (Int, FrameLayout) callback.
 */
package com.cydelor.edit.aiphoto

import android.widget.FrameLayout

internal object AiToolVideoHugScreenPreview1_12 : Function2<Int, FrameLayout, Unit> {
    override fun invoke(p1: Int, p2: FrameLayout) { }
}
