/*
 * Holds template screen state and one deferred action that runs when waiting ends.
 */
package com.cydelor.home.main.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AiPhotoTemplatesViewModel : ViewModel() {
    val resultLiveData = MutableLiveData<Int>()
    var category = 0
    var tabIndex = 0
    var appLinkResId: String? = null

    private var pendingAction: Runnable? = null
    /**
     * Starts true, and only releasePendingAction can clear it; once it is cleared, later releases
     * do nothing.
     */
    var waitingForLoad = true
        private set

    /**
     * Replaces any stored action. An action set after release never runs.
     */
    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    // Clears the waiting flag only once and runs the stored action at that moment.
    fun releasePendingAction(keepWaiting: Boolean) {
        if (waitingForLoad && !keepWaiting) {
            waitingForLoad = false
            pendingAction?.run()
            pendingAction = null
        }
    }
}
