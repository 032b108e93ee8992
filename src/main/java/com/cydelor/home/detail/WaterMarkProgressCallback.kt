/*
 * Forwards progress to the download dialog as a whole percentage, scaled by whether a watermark is
 * applied.
 */
package com.cydelor.home.detail


class WaterMarkProgressCallback(
    private val isWaterMark: Boolean,
    private val act: DetailVerticalAct
) : (Float) -> Unit {

    override fun invoke(progress: Float) {
        if (isWaterMark) {
            // Progress 0 to 1 maps into 90 to 100; 0.5 gives 90 + 50/10 = 95.
            act.downloadDialog?.setProgress((90f + (progress * 100f) / 10f).toInt(), 0L)
        } else {
            act.downloadDialog?.setProgress((100f * progress).toInt(), 0L)
        }
    }
}
