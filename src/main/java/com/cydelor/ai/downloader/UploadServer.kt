/*
 * Sends face images and videos to an UploadApi from coroutines and reports each outcome to an
 * optional UploadCallback. The constructor fixes the package name, version code and client version
 * sent with both kinds of request. Each upload signs the sign key plus the current epoch second
 * and sends that second beside the signature. The listener is read when a coroutine finishes, so
 * it must be set by then to receive that result.
 */
package com.cydelor.ai.downloader

import android.content.Context
import android.util.Log
import aiface.AiFace
import com.cydelor.common.utils.AppVersionUtils
import signing.SignUtil as HashUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

open class UploadServer(mContext: Context, mService: UploadApi) {

    /**
     * MainScope runs launched coroutines on Dispatchers.Main, so listener callbacks arrive on the
     * main thread.
     */
    private val scope = MainScope()
    private val context = mContext
    private val service = mService
    /**
     * When null, outcomes are only logged.
     */
    private var listener: com.cydelor.ai.downloader.UploadCallback? = null
    /**
     * Assigned in the init block below, before any upload can be launched.
     */
    private var packageName: String
    private var versionCode: Int
    private var clientVersion: String
    /**
     * Returns at once; the upload runs in scope, and its result or any thrown error goes to the
     * listener.
     */
    fun uploadFaceImage(
        context: Context,
        userid: String,
        signKey: String,
        files: List<MultipartBody.Part>,
    ) {
        scope.launch {
            kotlin.runCatching {
                // Request signature: hash of the sign key followed by the time in seconds
                val currentTimeSeconds = System.currentTimeMillis() / 1000
                val request = signKey + currentTimeSeconds
                val sign = HashUtils.hashString(request)

                service.uploadImages(
                    packageName,
                    versionCode.toString(),
                    clientVersion,
                    sign,
                    currentTimeSeconds.toString(),
                    userid,
                    true,
                    files.toMutableList()
                )
            }.onSuccess { result ->
                Log.d("UploadServer", "uploadFaceImages onResponse : " + result)
                // The API result is passed on unchanged, with no check of its body here.
                listener?.onImageUploaded(result)
            }.onFailure {
                Log.d("UploadServer", "uploadFaceImages onFailure : " + it)
                listener?.onUploadFailed(it)
            }
        }
    }

    init {
        // Falls back to the context's package name when AiFace.cp is null.
        packageName = AiFace.cp ?: mContext.packageName
        versionCode = AppVersionUtils.getVersionCode(mContext)
        clientVersion = "1"
    }

    /**
     * Follows the same signing and callback flow as uploadFaceImage, and also sends a text/plain
     * body containing "video".
     */
    fun uploadVideo(context: Context, userid: String, signKey: String, file: MultipartBody.Part) {
        scope.launch {
            kotlin.runCatching {
                val currentTimeSeconds = System.currentTimeMillis() / 1000
                val request = signKey + currentTimeSeconds
                val sign = HashUtils.hashString(request)

                val paramsObject = JSONObject()
                paramsObject.put("fileType", "video")
                Log.d("UploadServer", "uploadVideo paramsObject :" + paramsObject.toString())
                service.uploadVideo(
                    packageName,
                    versionCode.toString(),
                    clientVersion,
                    sign,
                    currentTimeSeconds.toString(),
                    userid,
                    true,
                    file,
                    "video".toRequestBody("text/plain".toMediaTypeOrNull())
                )
            }.onSuccess { result ->
                Log.d("UploadServer", "uploadVideo onResponse : " + result)
                listener?.onVideoUploaded(result)
            }.onFailure {
                Log.d("UploadServer", "uploadVideo onFailure : " + it)
                listener?.onUploadFailed(it)
            }
        }
    }

    fun setListener(listener: UploadCallback?) {
        this.listener = listener
    }


    companion object {
        var screenWith: Int = 0
    }
}
