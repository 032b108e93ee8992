package com.lanbetec.preload

/**
 * Every preload task casts its hosting activity to this type, so each host must implement it.
 */
interface PreLoadListener {

    fun onProgress(progress: Int)

    fun onFinished()

    /**
     * The user leaves for home while the task runs on; the host runs the task's pending runnable
     * (after its ad, if one shows).
     */
    fun onRequestBack()
}
