/*
 * Drives two Boolean holders from lifecycle events, so only a resume that follows a pause or stop
 * raises the resume flag.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.b1_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Sets [pausedState] on pause or stop; on the next resume after that,
 * sets [resumeState] and clears [pausedState].
 */
private class PauseResumeLifecycleObserver(
    private val pausedState: b1_2<Boolean>,
    private val resumeState: b1_2<Boolean>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // A stop right after a pause sets the same flag again and changes nothing more.
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> setPausedFlag(pausedState, true)
            Lifecycle.Event.ON_RESUME -> {
                // A resume with no pause or stop since the last clear does nothing. resumeState is
                // only ever set to true here and is never cleared.
                if (getPausedFlag(pausedState)) {
                    setResumedFlag(resumeState, true)
                    setPausedFlag(pausedState, false)
                }
            }

            else -> Unit
        }
    }
}
