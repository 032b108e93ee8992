package com.lanbetec.preload

/**
 * Every preload task casts its hosting activity to this type, so each host must implement it.
 */
interface PreLoadListener {

    fun onProgress(progress: Int)

    fun onFinished()
}
