/*
 * Ignores both the index and the widget. A no-op two-argument callback.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.crop.AiVideoAddImageWidget

internal object AiToolVideoHugScreenPreview1_10 : Function2<Int, AiVideoAddImageWidget, Unit> {
    override fun invoke(p1: Int, p2: AiVideoAddImageWidget) { }
}
