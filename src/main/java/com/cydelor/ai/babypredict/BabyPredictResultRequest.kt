/*
 * Asks the server for the result of an earlier baby-prediction task by taskId, signing the call
 * the same way as the creation request. The body holds only taskId. A successful call reaches the
 * callback's onResultResponse and any thrown exception reaches onResultFailure, keeping result
 * traffic apart from the creation callbacks.
 */
package com.cydelor.ai.babypredict

import aiface.AiFace
import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil as SignUtils

internal suspend fun BabyPredictServer.sendBabyPredictResultRequest(
    appSecret: String,
    taskId: String,
    url: String,
    context: Context
) {
    runCatching {
        //获取签名
        val timestamp = System.currentTimeMillis() / 1000
        val text = appSecret + timestamp
        val sign = SignUtils.sign(text)
        //组装接口参数
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }
        Log.d("AIGCServer", "requestBabyPredictResult paramsObject :$paramsObject")

        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        // The header arguments follow the creation call: the seconds timestamp as text, AiFace.cp
        // or else the package name, appId as text, appKey, the signature and a fixed true.
        apiService.queryBabyPredict(
            url,
            timestamp.toString(),
            AiFace.cp ?: context.packageName,
            appId.toString(),
            appKey,
            sign,
            true,
            requestBody
        )
    }.onSuccess {
        Log.d("AIGCServer", "requestBabyPredictResult onResponse : $it,body:${it.body()}")
        (callback as BabyPredictCallback?)?.onResultResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "requestBabyPredictResult onFailure : $it")
        (callback as BabyPredictCallback?)?.onResultFailure(it)
    }
}
