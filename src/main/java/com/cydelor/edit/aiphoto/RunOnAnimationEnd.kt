/*
 * Runs the action when an animator ends, which Android also reports after a cancel; the other
 * callbacks do nothing.
 */
package com.cydelor.edit.aiphoto

import android.animation.Animator

class RunOnAnimationEnd(private val action: Runnable) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) { action.run() }
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) {}
}
