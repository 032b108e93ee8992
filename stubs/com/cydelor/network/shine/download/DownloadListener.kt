// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: download progress callbacks.
package com.cydelor.network.shine.download

import java.io.File

/** Called on the thread running the download. total is -1 when the server sends no length. */
interface DownloadListener {
    fun onStart() {}
    fun onProgress(current: Long, total: Long) {}
    fun onComplete(file: File) {}
    fun onError(e: Throwable) {}
}
