/*
 * A singleton callback taking an ImageRatio that ignores it and returns with no effect.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio
import kotlin.jvm.internal.Lambda

object AiToolVideoHugScreenPreviewLambda9 : Lambda<Unit>(1),Function1<ImageRatio,Unit> {
    override fun invoke(it: ImageRatio) {

    }
}
