package com.cydelor.ai.downloader

import kotlinx.coroutines.CoroutineScope

open class DownloadHolder {

    companion object

    private val scope: CoroutineScope
        get() = TODO()

    private val retryCount: Int
        get() = TODO()

    private val userId: String
        get() = TODO()

    private val token: String
        get() = TODO()

    private val service: UploadApi?
        get() = TODO()

    private val baseUrl: String
        get() = TODO()

    private fun createApi(url: String): UploadApi? {
        return TODO()
    }
}
