package com.cydelor.base.other

/** The current gallery visit: when it started. */
object GallerySession {
    @JvmStatic
    var startTime: Long = 0
        private set

    @JvmStatic
    fun start() {
        startTime = System.currentTimeMillis()
    }
}
