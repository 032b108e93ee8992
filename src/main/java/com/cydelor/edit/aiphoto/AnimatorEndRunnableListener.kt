/*
 * Adapts a Runnable to an Animator.AnimatorListener that runs it only when the animation ends;
 * start, cancel and repeat events do nothing.
 */
package com.cydelor.edit.aiphoto

import android.animation.Animator

class AnimatorEndRunnableListener(private val endAction: Runnable) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        endAction.run()
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
