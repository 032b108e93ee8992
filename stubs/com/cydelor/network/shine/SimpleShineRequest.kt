// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: a request described as plain data.
package com.cydelor.network.shine

import com.cydelor.network.shine.cipher.Cipher
import com.cydelor.network.shine.config.RequestMethod
import com.cydelor.network.shine.download.DownloadListener
import com.cydelor.network.shine.exception.RequestException
import com.cydelor.network.shine.parser.Parser
import okhttp3.MultipartBody
import okhttp3.RequestBody
import kotlin.reflect.KClass

/**
 * The data a caller copies into [com.cydelor.network.shine.config.RequestOptions.Builder]. A null
 * [baseUrl] means ShineKit's base URL; [body] is a field map, [partBody] multipart parts.
 * With [defaultCatchException] the caller catches failures and hands them to [failureCallback].
 */
class SimpleShineRequest(
    val requestMethod: RequestMethod,
    val baseUrl: String?,
    val path: String,
    val headers: Map<String, String>?,
    val queryParams: Map<String, String>?,
    val body: Map<String, Any?>? = null,
    val partBody: List<MultipartBody.Part>? = null,
    val requestBody: RequestBody? = null,
    val contentType: String? = null,
    val parserCls: KClass<out Parser>? = null,
    val cipherCls: KClass<out Cipher>? = null,
    val connectionTimeout: Long = 0,
    val readTimeout: Long = 0,
    val writeTimeout: Long = 0,
    val downloadSavedPath: String? = null,
    val downloadListener: DownloadListener? = null,
    val defaultCatchException: Boolean = true,
    val failureCallback: ((RequestException) -> Unit)? = null,
    val retryCount: Int = 0,
    val rawStringResponse: Boolean = false
)
