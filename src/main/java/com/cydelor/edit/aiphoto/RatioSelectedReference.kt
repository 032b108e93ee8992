/*
 * Hands the ImageRatio chosen on screen to handleRatioSelected on the bound activity. The receiver
 * is cast on each call, so it must be the activity.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RatioSelectedReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "handleRatioSelected",
    "handleRatioSelected(Lcom/cydelor/edit/model/ImageRatio;)V",
    0,
), (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        (receiver as AiPhotoVideoHugComposeAct).handleRatioSelected(ratio)
    }
}
