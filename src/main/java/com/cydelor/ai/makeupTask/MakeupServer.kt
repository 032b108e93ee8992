/*
 * Sends the makeup face-info request as a signed JSON POST on the server's coroutine scope and
 * forwards the Retrofit response, or the thrown error, to the callback. Only a callback that is a
 * MakeupCallback gets either result; any other callback type gets nothing. Both outcomes are
 * logged first.
 */
package com.cydelor.ai.makeupTask

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceCallback
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.AigcApiService
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * The face check a makeup edit runs first (getFaceInfo, JSON body {imageUrl, mode}); the result
 * reaches the [MakeupCallback] set as callback, on an IO thread.
 */
class MakeupServer(mContext: Context, api: AigcApiService) : AiFaceServer(mContext, api) {

    fun getFaceInfo(userId: String, signKey: String, imageUrl: String, mode: Int) {
        getScope().launch {
            runCatching {
                // A fresh timestamp and signature are made for each call, inside runCatching, so a
                // signing error becomes onFaceInfoFailure.
                val (ts, sign) = signNow(signKey)
                // The body holds only imageUrl and mode; the user id and signing values travel as
                // call arguments.
                val body = JSONObject().put("imageUrl", imageUrl).put("mode", mode)
                getApi().getFaceInfo(userId, ts.toString(), channel(), version.toString(), platform, sign, true,
                    body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            }.onSuccess {
                Log.d(TAG, "getFaceInfo onResponse: $it body=${it.body()}")
                (callback as? MakeupCallback)?.onFaceInfoResponse(it)
            }.onFailure {
                Log.d(TAG, "getFaceInfo onFailure: $it")
                (callback as? MakeupCallback)?.onFaceInfoFailure(it)
            }
        }
    }

    companion object {
        private const val TAG = "MakeupServer"
    }
}

/** Results of [MakeupServer.getFaceInfo]. */
interface MakeupCallback : AiFaceCallback {
    fun onFaceInfoResponse(response: Response<PictureDetectResponse>) {}
    fun onFaceInfoFailure(throwable: Throwable) {}
}
