/*
 * Forwards each progress percentage it receives to the bound task's progress update.
 */
package com.cydelor.ai.image2video

internal class ProgressAnimatorCallback(private val task: Image2VideoTask) :
    (Float) -> Unit {
    override fun invoke(percent: Float) {
        Image2VideoTask.updateProgress(this.task, percent)
    }
}
