/*
 * Wobbles the image by rotating it 0, -12, 12 and back to 0 degrees every 800 ms, endlessly, until
 * stopAnim cancels the animator and resets the rotation.
 */
package com.cydelor.home.main.giftbox

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The gift box entrance icon on the home screen; startAnim makes it wobble until stopAnim. */
class GiftBoxAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var animator: ObjectAnimator? = null

    fun startAnim() {
        // A call while it runs keeps the current animator instead of starting a second one.
        if (animator?.isRunning == true) return
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, -12f, 12f, 0f).apply {
            duration = 800L
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopAnim() {
        animator?.cancel()
        animator = null
        rotation = 0f
    }
}
