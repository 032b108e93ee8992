// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: one request's settings.
package com.cydelor.network.shine.config

import com.cydelor.network.shine.cipher.Cipher
import com.cydelor.network.shine.download.DownloadListener
import com.cydelor.network.shine.parser.DefaultParser
import com.cydelor.network.shine.parser.Parser
import okhttp3.MultipartBody
import okhttp3.RequestBody
import kotlin.reflect.KClass

/**
 * Built only through [Builder]. A null [baseUrl] means the base URL ShineKit was set up with.
 * Timeouts are in milliseconds; 0 means the client's default. Of the three body forms the last
 * one given wins: a field map (sent as JSON, or as a form when [contentType] says
 * x-www-form-urlencoded), multipart parts, or a ready [RequestBody].
 */
class RequestOptions private constructor(builder: Builder) {
    val requestMethod: RequestMethod = builder.requestMethod
    val baseUrl: String? = builder.baseUrl
    val path: String = builder.path
    val headers: Map<String, String> = builder.headers
    val queryParams: Map<String, String> = builder.queryParams
    val fieldBody: Map<String, Any?>? = builder.fieldBody
    val partBody: List<MultipartBody.Part>? = builder.partBody
    val requestBody: RequestBody? = builder.requestBody
    val contentType: String? = builder.contentType
    val parserCls: KClass<out Parser> = builder.parserCls
    val cipherCls: KClass<out Cipher>? = builder.cipherCls
    val connectionTimeout: Long = builder.connectionTimeout
    val readTimeout: Long = builder.readTimeout
    val writeTimeout: Long = builder.writeTimeout
    val downloadSavedPath: String? = builder.downloadSavedPath
    val downloadListener: DownloadListener? = builder.downloadListener
    val retryCount: Int = builder.retryCount
    val returnRawStringResponse: Boolean = builder.returnRawStringResponse

    class Builder {
        internal var requestMethod: RequestMethod = RequestMethod.GET
        internal var baseUrl: String? = null
        internal var path: String = ""
        internal var headers: Map<String, String> = emptyMap()
        internal var queryParams: Map<String, String> = emptyMap()
        internal var fieldBody: Map<String, Any?>? = null
        internal var partBody: List<MultipartBody.Part>? = null
        internal var requestBody: RequestBody? = null
        internal var contentType: String? = null
        internal var parserCls: KClass<out Parser> = DefaultParser::class
        internal var cipherCls: KClass<out Cipher>? = null
        internal var connectionTimeout: Long = 0
        internal var readTimeout: Long = 0
        internal var writeTimeout: Long = 0
        internal var downloadSavedPath: String? = null
        internal var downloadListener: DownloadListener? = null
        internal var retryCount: Int = 0
        internal var returnRawStringResponse: Boolean = false

        fun requestMethod(method: RequestMethod) = apply { requestMethod = method }
        fun baseUrl(url: String) = apply { baseUrl = url }
        fun path(path: String) = apply { this.path = path }
        fun headers(headers: Map<String, String>) = apply { this.headers = headers }
        fun queryParams(params: Map<String, String>) = apply { queryParams = params }

        fun requestBody(fields: Map<String, Any?>) = apply {
            fieldBody = fields; partBody = null; requestBody = null
        }

        fun requestBody(parts: List<MultipartBody.Part>) = apply {
            partBody = parts; fieldBody = null; requestBody = null
        }

        fun requestBody(body: RequestBody) = apply {
            requestBody = body; fieldBody = null; partBody = null
        }

        fun contentType(type: String?) = apply { contentType = type }
        fun parserCls(cls: KClass<out Parser>) = apply { parserCls = cls }
        fun cipherCls(cls: KClass<out Cipher>?) = apply { cipherCls = cls }
        fun connectionTimeout(millis: Long) = apply { connectionTimeout = millis }
        fun readTimeout(millis: Long) = apply { readTimeout = millis }
        fun writeTimeout(millis: Long) = apply { writeTimeout = millis }
        fun downloadSavedPath(path: String) = apply { downloadSavedPath = path }
        fun downloadListener(listener: DownloadListener?) = apply { downloadListener = listener }
        fun retryCount(count: Int) = apply { retryCount = count.coerceAtLeast(0) }
        fun returnRawStringResponse(raw: Boolean) = apply { returnRawStringResponse = raw }

        fun build(): RequestOptions = RequestOptions(this)
    }
}
