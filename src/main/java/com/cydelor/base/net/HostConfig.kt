package com.cydelor.base.net

import android.net.Uri
import android.text.TextUtils
import com.cydelor.base.AppSettings2

/**
 * The app server's host (scheme://host[:port], no trailing slash) that the Retrofit client uses as
 * its base URL. Nothing is fixed in code: the host comes, in this order, from [setHost] (tests and
 * the start command), the JVM property `app.server.host`, the environment variable
 * `APP_SERVER_HOST`, or the remote-config host stored in AppSettings2. With none of them set the
 * host is empty and the client makes no requests.
 */
object HostConfig {
    const val HOST_PROPERTY = "app.server.host"
    const val HOST_ENV = "APP_SERVER_HOST"

    @Volatile
    private var host: String? = null

    /** The configured host, normalised, or "" when none is configured. */
    @JvmStatic
    fun getLocalHost(): String {
        host?.let { return it }
        val configured = System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: System.getenv(HOST_ENV)?.takeIf { it.isNotBlank() }
            ?: runCatching { AppSettings2.getRemoteHost() }.getOrNull()?.takeIf { isValidHost(it) }
            ?: ""
        return normalize(configured)
    }

    /** The host requests currently go to (the client's api host once it is built). */
    @JvmStatic
    fun getHost(): String = ServerRequestManager.getApiHost().ifEmpty { getLocalHost() }

    /**
     * Points the client at [newHost] at run time and rebuilds it; an empty or unparsable host is
     * ignored.
     */
    @JvmStatic
    fun setHost(newHost: String) {
        if (!isValidHost(newHost)) return
        host = normalize(newHost)
        ServerRequestManager.updateHost(host!!)
    }

    @JvmStatic
    fun isValidHost(value: String?): Boolean =
        !TextUtils.isEmpty(value) && !TextUtils.isEmpty(Uri.parse(value).host)

    private fun normalize(value: String): String = value.trim().trimEnd('/')
}
