/*
 * Forwards each selected ImageRatio unchanged to onRatioSelectedOf so the held activity can react
 * to it.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

internal class RatioSelectedHandler(private val receiver: AiToolVideoHugComposeAct) : (ImageRatio) -> Unit {
    override fun invoke(p0: ImageRatio) {
        AiToolVideoHugComposeAct.onRatioSelectedOf(receiver, p0)
    }
}
