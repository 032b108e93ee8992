package com.cydelor.ai.downloader

/** Download progress of one file; calls arrive on the main thread. */
interface DownloadListener {
    fun onStart()
    /** 0..100. */
    fun onProgress(progress: Int)
    fun onFinish(savePath: String?)
    fun onDownloadFailure(code: Int, error: String?)
}
