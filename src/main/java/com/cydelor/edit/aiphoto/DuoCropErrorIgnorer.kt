package com.cydelor.edit.aiphoto

/**
 * Crop error callback for Duo mode - ignore all errors.
 */
private object DuoCropErrorIgnorer : (Throwable) -> Unit {
    /**
     * Swallows every throwable, so a failed Duo crop goes unreported.
     */
    override fun invoke(error: Throwable) {
        // Ignore errors.
    }
}
