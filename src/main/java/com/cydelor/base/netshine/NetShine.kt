package com.cydelor.base.netshine

import com.google.gson.reflect.TypeToken
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.common.utils.AppUtils
import com.cydelor.network.shine.ShineKit
import com.cydelor.network.shine.config.RequestMethod
import com.cydelor.network.shine.config.RequestOptions
import com.cydelor.network.shine.parser.DefaultParser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app's entry to the ShineKit request SDK. ShineKit is set up once, on first use or through
 * [init], with the app's API host (ServerRequestManager.getApiHost(), read on every request so a
 * host change applies at once). Requests run on the IO dispatcher and throw RequestException on
 * any failure.
 */
object NetShine {
    private val ready = CompletableDeferred<Unit>()

    /** Sets ShineKit up; a later call only replaces the base URL source. */
    @Synchronized
    fun init(baseUrl: () -> String = { ServerRequestManager.getApiHost() }) {
        ShineKit.instance.init(baseUrl, debug = runCatching { AppUtils.isDebug() }.getOrDefault(false))
        ready.complete(Unit)
    }

    /** Returns once ShineKit is set up, setting it up with the defaults if nobody has. */
    suspend fun awaitInit() {
        if (!ready.isCompleted) {
            init()
        }
        ready.await()
    }

    /** GET [path] (relative to the API host) and parse the envelope's data as [T]. */
    suspend inline fun <reified T> get(
        path: String,
        queryParams: Map<String, String> = emptyMap(),
        headers: Map<String, String> = emptyMap()
    ): T {
        awaitInit()
        val options = RequestOptions.Builder()
            .requestMethod(RequestMethod.GET)
            .path(path)
            .queryParams(queryParams)
            .headers(headers)
            .parserCls(DefaultParser::class)
            .build()
        val type = object : TypeToken<T>() {}.type
        return withContext(Dispatchers.IO) {
            ShineKit.instance.syncRequest<T>(options, type)
        }
    }
}
