package com.cydelor.edit.aiphoto

/**
 * Crop error callback - ignore all errors.
 */
private object AiToolVideoHugCropErrorIgnorer : (Throwable) -> Unit {
    /**
     * Swallows every throwable, so a failed crop is neither logged nor reported.
     */
    override fun invoke(error: Throwable) {
        // Ignore errors.
    }
}
