/*
 * Fetches the country code once NetShine is ready and hands it, possibly null, to
 * countryCodeCallback on the main thread. A SimpleShineRequest holds the GET settings. Its fields
 * are copied into a RequestOptions.Builder, with optional ones applied only when present. ShineKit
 * then runs the built options synchronously and parses the reply as a String. With catching
 * enabled as set here, a failure is printed, passed to the request's failure callback and leaves
 * the code null.
 */
package com.cydelor.base.net

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.cydelor.base.netshine.NetShine
import com.cydelor.network.shine.ShineKit
import com.cydelor.network.shine.SimpleShineRequest
import com.cydelor.network.shine.config.RequestMethod
import com.cydelor.network.shine.config.RequestOptions
import com.cydelor.network.shine.exception.RequestException
import com.cydelor.network.shine.parser.DefaultParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The request runs on whatever dispatcher calls this function; only the final callback is switched
 * to Dispatchers.Main.
 */
suspend fun requestCountryCode(context: Context, source: String) {
    // 等待 NetShine 就绪后再发起请求
    NetShine.awaitInit()

    // 获取国家码
    val request = SimpleShineRequest(
        RequestMethod.GET,
        null,
        "common/country/getCountryCode",
        null,
        null,
        defaultCatchException = true,
        failureCallback = { },
        rawStringResponse = false
    )
    // Every setting is read back from the request object, so changing the constructor arguments
    // above is what changes the call.
    val requestMethod = request.requestMethod
    val path = request.path
    val baseUrl = request.baseUrl
    val headers = request.headers
    val queryParams = request.queryParams
    val body = request.body
    val partBody = request.partBody
    val requestBody = request.requestBody
    val contentType = request.contentType
    val parserCls = request.parserCls
    val cipherCls = request.cipherCls
    val connectionTimeout = request.connectionTimeout
    val readTimeout = request.readTimeout
    val writeTimeout = request.writeTimeout
    val downloadSavedPath = request.downloadSavedPath
    val downloadListener = request.downloadListener
    val defaultCatchException = request.defaultCatchException
    // 请求异常时交给请求自带的失败回调
    val onError: (RequestException) -> Unit = { request.failureCallback?.invoke(it) }
    val retryCount = request.retryCount
    val rawStringResponse = request.rawStringResponse

    // The parser falls back to DefaultParser when the request names none; the other options here
    // are passed as read, even when null.
    val builder = RequestOptions.Builder()
        .requestMethod(requestMethod)
        .path(path)
        .contentType(contentType)
        .parserCls(parserCls ?: DefaultParser::class)
        .cipherCls(cipherCls)
        .connectionTimeout(connectionTimeout)
        .readTimeout(readTimeout)
        .writeTimeout(writeTimeout)
        .downloadListener(downloadListener)
        .retryCount(retryCount)
    // Optional settings are applied only when non-null and non-empty, so an empty map or string
    // leaves that setter uncalled.
    if (!baseUrl.isNullOrEmpty()) {
        builder.baseUrl(baseUrl)
    }
    if (!headers.isNullOrEmpty()) {
        builder.headers(headers)
    }
    if (!queryParams.isNullOrEmpty()) {
        builder.queryParams(queryParams)
    }
    // Up to three body sources go to requestBody in turn: body, then partBody, then requestBody.
    // When several are present, requestBody is the last one passed.
    if (!body.isNullOrEmpty()) {
        builder.requestBody(body)
    }
    if (!partBody.isNullOrEmpty()) {
        builder.requestBody(partBody)
    }
    if (requestBody != null) {
        builder.requestBody(requestBody)
    }
    if (!downloadSavedPath.isNullOrEmpty()) {
        builder.downloadSavedPath(downloadSavedPath)
    }
    builder.returnRawStringResponse(rawStringResponse)

    // With defaultCatchException true, as given to the constructor, any throwable is printed,
    // handed to onError and turned into a null country code.
    val countryCode: String? = if (defaultCatchException) {
        runCatching {
            val instance = ShineKit.instance
            val options = builder.build()
            // 设置了保存路径时走下载，否则按类型解析返回值
            if (!options.downloadSavedPath.isNullOrEmpty()) {
                instance.syncDownload(options)
                Any() as String
            } else {
                // The anonymous TypeToken subclass keeps the String type available at runtime for
                // the parser.
                val type = object : TypeToken<String>() {}.type
                instance.syncRequest<String>(options, type)
            }
        }.getOrElse { e ->
            e.printStackTrace()
            onError(e as RequestException)
            null
        }
    } else {
        // The same request without catching: an exception escapes this function, and
        // countryCodeCallback is not reached.
        val instance = ShineKit.instance
        val options = builder.build()
        if (!options.downloadSavedPath.isNullOrEmpty()) {
            instance.syncDownload(options)
            Any() as String
        } else {
            val type = object : TypeToken<String>() {}.type
            instance.syncRequest<String>(options, type)
        }
    }

    // Runs even when countryCode is null, so the callback sees both success and a caught failure.
    withContext(Dispatchers.Main) {
        countryCodeCallback(countryCode, context, source)
    }
}
