/*
 * Sends the baby-prediction creation request for a BabyPredictServer and routes the outcome to its
 * callback. It signs appSecret plus a seconds timestamp, builds a JSON body of image URLs and
 * options, and calls createBabyPredict with the signing headers. Any exception thrown while
 * building or sending is caught by runCatching and delivered to onFailure instead.
 */
package com.cydelor.ai.babypredict

import aiface.AiFace
import android.content.Context
import android.text.TextUtils
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil as SignUtils

internal suspend fun BabyPredictServer.sendBabyPredictRequest(
    appSecret: String,
    imageUrls: List<String>,
    effectType: Int,
    gender: String?,
    skinColor: String,
    level: Int,
    url: String,
    context: Context
) {
    runCatching {
        // 返回值未使用
        System.currentTimeMillis()
        //获取签名
        val timestamp = System.currentTimeMillis() / 1000
        // The timestamp is in whole seconds, e.g. 12_345_678 ms becomes 12345, so text is
        // appSecret followed by "12345", and the same value is sent as the timestamp header.
        val text = appSecret + timestamp
        val sign = SignUtils.sign(text)
        //组装接口参数
        val paramsObject = JSONObject()
        val jsonArray = JSONArray()
        try {
            for (s in imageUrls) {
                jsonArray.put(s)
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }
        paramsObject.put("imageUrls", jsonArray)
        paramsObject.put("effectType", effectType)
        // TextUtils.isEmpty is true for both null and "", so gender is left out of the body in
        // either case.
        if (!TextUtils.isEmpty(gender)) {
            paramsObject.put("gender", gender)
        }
        paramsObject.put("skinColor", skinColor)
        paramsObject.put("level", level)
        Log.d("AIGCServer", "requestBabyPredict paramsObject :$paramsObject")

        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())

        apiService.createBabyPredict(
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
        Log.d("AIGCServer", "requestBabyPredict onResponse : $it,body:${it.body()}")
        (callback as BabyPredictCallback?)?.onResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "requestBabyPredict onFailure : $it")
        (callback as BabyPredictCallback?)?.onFailure(it)
    }
}
