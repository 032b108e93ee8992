// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: runs requests and downloads.
package com.cydelor.network.shine

import android.util.Log
import com.google.gson.Gson
import com.cydelor.network.shine.cipher.Cipher
import com.cydelor.network.shine.config.RequestMethod
import com.cydelor.network.shine.config.RequestOptions
import com.cydelor.network.shine.exception.RequestException
import com.cydelor.network.shine.parser.Parser
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * One shared instance. [init] sets where relative paths go (read on every request, so a host
 * change applies to the next call) and the shared client; until then requests need a full
 * base URL of their own. syncRequest and syncDownload block the calling thread and throw only
 * [RequestException].
 */
class ShineKit private constructor() {

    companion object {
        private const val TAG = "ShineKit"
        private const val JSON = "application/json; charset=utf-8"
        private const val FORM = "application/x-www-form-urlencoded"

        @JvmStatic
        val instance: ShineKit by lazy { ShineKit() }
    }

    @Volatile
    private var baseUrlProvider: (() -> String)? = null

    @Volatile
    private var client: OkHttpClient = buildClient(false, emptyList())

    private val gson = Gson()

    @Volatile
    var isInitialized: Boolean = false
        private set

    /**
     * [baseUrl] is asked for on every request; [interceptors] are added to the shared client.
     */
    @Synchronized
    fun init(
        baseUrl: () -> String,
        debug: Boolean = false,
        interceptors: List<okhttp3.Interceptor> = emptyList()
    ) {
        baseUrlProvider = baseUrl
        client = buildClient(debug, interceptors)
        isInitialized = true
    }

    private fun buildClient(debug: Boolean, interceptors: List<okhttp3.Interceptor>): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        return OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(logging)
            .build()
    }

    /** Sends the request and turns the answer into [type] with the options' parser. */
    fun <T> syncRequest(options: RequestOptions, type: Type): T {
        val text = execute(options) { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw RequestException(response.code, response.message.ifEmpty { body })
            }
            body
        }
        val cipher = newCipher(options)
        val plain = try {
            cipher?.decrypt(text) ?: text
        } catch (e: Exception) {
            throw RequestException(-1, "cannot decrypt response: ${e.message}", e)
        }
        if (options.returnRawStringResponse) {
            @Suppress("UNCHECKED_CAST")
            return plain as T
        }
        val parser: Parser = try {
            options.parserCls.java.getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            throw RequestException(-1, "cannot create parser ${options.parserCls}", e)
        }
        return try {
            parser.parse(plain, type)
        } catch (e: RequestException) {
            throw e
        } catch (e: Exception) {
            throw RequestException(-1, e.message, e)
        }
    }

    /**
     * Streams the answer into options.downloadSavedPath (parent folders created, a partial file
     * removed on failure) and returns that file.
     */
    fun syncDownload(options: RequestOptions): File {
        val savedPath = options.downloadSavedPath
            ?: throw RequestException(-1, "no download path")
        val listener = options.downloadListener
        val target = File(savedPath)
        listener?.onStart()
        try {
            execute(options) { response ->
                if (!response.isSuccessful) {
                    throw RequestException(response.code, response.message)
                }
                val body = response.body ?: throw RequestException(response.code, "empty body")
                target.parentFile?.mkdirs()
                val total = body.contentLength()
                var current = 0L
                body.byteStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(8 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            current += read
                            listener?.onProgress(current, total)
                        }
                    }
                }
            }
        } catch (e: RequestException) {
            target.delete()
            listener?.onError(e)
            throw e
        }
        listener?.onComplete(target)
        return target
    }

    /** Runs the call, retrying I/O failures retryCount more times. */
    private fun <R> execute(options: RequestOptions, handle: (Response) -> R): R {
        val request = buildRequest(options)
        val call = clientFor(options)
        var attempt = 0
        while (true) {
            try {
                return call.newCall(request).execute().use(handle)
            } catch (e: RequestException) {
                throw e
            } catch (e: IOException) {
                if (attempt >= options.retryCount) {
                    Log.w(TAG, "request ${request.url} failed: $e")
                    throw RequestException(-1, e.message ?: e.toString(), e)
                }
                attempt++
            } catch (e: Exception) {
                throw RequestException(-1, e.message ?: e.toString(), e)
            }
        }
    }

    private fun clientFor(options: RequestOptions): OkHttpClient {
        if (options.connectionTimeout <= 0 && options.readTimeout <= 0 && options.writeTimeout <= 0) {
            return client
        }
        return client.newBuilder().apply {
            if (options.connectionTimeout > 0) connectTimeout(options.connectionTimeout, TimeUnit.MILLISECONDS)
            if (options.readTimeout > 0) readTimeout(options.readTimeout, TimeUnit.MILLISECONDS)
            if (options.writeTimeout > 0) writeTimeout(options.writeTimeout, TimeUnit.MILLISECONDS)
        }.build()
    }

    private fun resolveUrl(options: RequestOptions): HttpUrl {
        options.path.toHttpUrlOrNull()?.let { return withQuery(it, options) }
        val base = options.baseUrl?.takeIf { it.isNotEmpty() }
            ?: baseUrlProvider?.invoke()
            ?: throw RequestException(-1, "ShineKit has no base URL for ${options.path}")
        val baseUrl = (if (base.endsWith("/")) base else "$base/").toHttpUrlOrNull()
            ?: throw RequestException(-1, "bad base URL $base")
        val url = baseUrl.resolve(options.path)
            ?: throw RequestException(-1, "bad path ${options.path}")
        return withQuery(url, options)
    }

    private fun withQuery(url: HttpUrl, options: RequestOptions): HttpUrl {
        if (options.queryParams.isEmpty()) return url
        val builder = url.newBuilder()
        options.queryParams.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        return builder.build()
    }

    private fun newCipher(options: RequestOptions): Cipher? = options.cipherCls?.let {
        try {
            it.java.getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            throw RequestException(-1, "cannot create cipher $it", e)
        }
    }

    private fun buildBody(options: RequestOptions): RequestBody? {
        options.requestBody?.let { return it }
        options.partBody?.let { parts ->
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            parts.forEach { builder.addPart(it) }
            return builder.build()
        }
        val fields = options.fieldBody ?: return null
        val type = options.contentType
        if (type != null && type.startsWith(FORM)) {
            val form = FormBody.Builder()
            fields.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
            return form.build()
        }
        var json = gson.toJson(fields)
        newCipher(options)?.let { json = it.encrypt(json) }
        return json.toRequestBody((type ?: JSON).toMediaTypeOrNull())
    }

    private fun buildRequest(options: RequestOptions): Request {
        val builder = Request.Builder().url(resolveUrl(options))
        options.headers.forEach { (k, v) -> builder.addHeader(k, v) }
        val body = buildBody(options)
        val emptyBody = ByteArray(0).toRequestBody((options.contentType ?: JSON).toMediaTypeOrNull())
        when (options.requestMethod) {
            RequestMethod.GET -> builder.get()
            RequestMethod.HEAD -> builder.head()
            RequestMethod.POST -> builder.post(body ?: emptyBody)
            RequestMethod.PUT -> builder.put(body ?: emptyBody)
            RequestMethod.PATCH -> builder.patch(body ?: emptyBody)
            RequestMethod.DELETE -> builder.delete(body)
        }
        return builder.build()
    }
}
