/*
 * Uploads one local file as a signed multipart request and reports progress, failure or the
 * returned value through callbacks. The sign key plus the current epoch second is hashed, a digest
 * of the file is taken, and the file body is wrapped so byte progress reaches onProgress. Any
 * exception from these steps or the call becomes onError with code 0.
 */
package com.cydelor.ai.downloader

import android.util.Log
import signing.SignUtil as HashUtils
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MultipartBody
import okhttp3.RequestBody

private suspend fun uploadFile(
    signKey: String,
    filePath: String,
    userId: String,
    onProgress: (Float) -> Unit,
    onError: (Int, String) -> Unit,
    onUploaded: (String) -> Unit,
) {
    kotlin.runCatching {
        // Seconds, not milliseconds: 1700000000123 ms becomes 1700000000, and that same value is
        // both signed and sent as the timestamp.
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        val request = (signKey + currentTimeSeconds).toString()
        val sign = HashUtils.hashString(request)

        val file = File(filePath)
        val md5Code = HashUtils.fileMd5(file)
        // Null for an unknown extension, so the body is then sent without a media type.
        val contentType = URLConnection.getFileNameMap().getContentTypeFor(file.name)
        // Progress updates are forwarded on the holder's scope
        val requestFile = ProgressRequestBody(
            file.asRequestBody(contentType?.toMediaTypeOrNull())
        ) { progress ->
            DownloadHolder.getScope().launch {
                onProgress(progress)
            }
        }
        val videoPart = MultipartBody.Part.createFormData("file", file.name, requestFile)
        DownloadHolder.getService()
            .uploadFile(
                DownloadHolder.getPackageName(),
                DownloadHolder.getVersionCode().toString(),
                DownloadHolder.getClientVersion(),
                sign,
                currentTimeSeconds.toString(),
                userId,
                md5Code,
                videoPart
            )
    }.onSuccess { result ->
        Log.d("UploadTaskV2", "uploadVideo onResponse : " + result)
        // Reported before the body is checked, so callers see full progress even when onError
        // follows.
        onProgress(1f)
        val videoData = result?.body()?.d
        // A null response, null body, or null or empty d all take the error branch.
        if (!videoData.isNullOrEmpty()) {
            onUploaded(videoData)
        } else {
            onError(result?.body()?.c ?: 0, result?.body()?.m ?: "Response data is empty")
        }
    }.onFailure {
        Log.d("UploadTaskV2", "uploadVideo onFailure : " + it)
        onError(0, it.message ?: "upload file failed")
    }
}
