/*
 * Sends local image files as one signed multipart request and yields the URLs the server returns.
 * upload runs uploadSync on an IO coroutine and hands the outcome to the listener on the main
 * thread. Callers already in a coroutine can call uploadSync directly and catch UploadException.
 * The Retrofit service is built from host on first use.
 */
package com.cydelor.ai.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import aiface.AiFace
import com.cydelor.ai.base.AiApiFactory
import com.cydelor.ai.base.BaseApiService
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.common.utils.AppVersionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import listener.AiTaskListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import signing.SignUtil
import java.io.File
import java.net.URLConnection

/**
 * Uploads local images to the AI server of [host] (POST /algo/v1/aiGenerate-aigc/multipleUpload,
 * parts "files") and reports the URLs through the listener's onUploadComplete, or onFailure with
 * the server's code (or an [AiErrorCode]) on the main thread.
 */
class UploaderTask(private val context: Context, private val host: String) {
    private var listener: AiTaskListener? = null
    /**
     * SupervisorJob keeps one failed upload from cancelling others launched on the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val service: BaseApiService by lazy { AiApiFactory.create(host, BaseApiService::class.java) }

    fun setListener(listener: AiTaskListener?) {
        this.listener = listener
    }

    fun setCallback(callback: AiTaskListener?) = setListener(callback)

    fun upload(userId: String, signKey: String, paths: List<String>) {
        scope.launch {
            val result = runCatching { uploadSync(userId, signKey, paths) }
            mainHandler.post {
                // The same URL list is passed as three separate copies, so a change to one does
                // not affect the others.
                result.onSuccess { urls ->
                    listener?.onUploadComplete(urls.toMutableList(), urls.toMutableList(), urls.toMutableList())
                }.onFailure {
                    // Failures other than UploadException, such as network errors, become
                    // UPLOAD_FAILED and keep their message.
                    val code = (it as? UploadException)?.code ?: AiErrorCode.UPLOAD_FAILED
                    listener?.onFailure(code, it.message)
                }
            }
        }
    }

    /** Uploads [paths] and returns one URL per file, in order; throws [UploadException]. */
    suspend fun uploadSync(userId: String, signKey: String, paths: List<String>): List<String> {
        val files = paths.map { File(it) }
        val missing = files.firstOrNull { !it.isFile }
        // An empty list, or any path that is not a regular file, fails before any request is made.
        // The message names the first bad file, or null when the list is empty.
        if (files.isEmpty() || missing != null) throw UploadException(AiErrorCode.FILE_NOT_EXIST, "file does not exist: $missing")
        // The MIME type is guessed from the file name and falls back to image/jpeg. Every part
        // uses the field name files.
        val parts = files.map { file ->
            val type = URLConnection.getFileNameMap().getContentTypeFor(file.name) ?: "image/jpeg"
            MultipartBody.Part.createFormData("files", file.name, file.asRequestBody(type.toMediaTypeOrNull()))
        }
        // The timestamp is in seconds. It is sent as a header and also appended after the key in
        // the signed string.
        val ts = System.currentTimeMillis() / 1000
        val sign = SignUtil.sign(signKey + ts)
        val response = service.uploadImages(
            userId, ts.toString(), AiFace.cp ?: context.packageName,
            AppVersionUtils.getVersionCode(context).toString(), "android", sign, true, parts
        )
        val body = response.body()
        if (!response.isSuccessful || body == null) throw UploadException(response.code(), "upload failed: HTTP ${response.code()}")
        val urls = body.d
        // A success envelope with no URLs maps to UPLOAD_FAILED; an error envelope keeps the
        // server's own c code.
        if (!body.isSuccess() || urls.isNullOrEmpty()) throw UploadException(if (body.isSuccess()) AiErrorCode.UPLOAD_FAILED else body.c, body.m ?: "upload failed")
        return urls
    }

    class UploadException(val code: Int, message: String) : Exception(message)
}
