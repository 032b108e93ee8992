package com.cydelor.ai.downloader

import aiface.AiFace
import com.cydelor.ai.base.AiApiFactory
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AppVersionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Shared state of the file uploads (UploadFile.kt): the upload service on the app's AI host, the
 * scope progress is reported on and the identity headers.
 */
open class DownloadHolder {

    companion object {
        private val scope: CoroutineScope = MainScope()
        private const val retryCount: Int = 3
        private var userId: String = ""
        private var token: String = ""
        private var service: UploadApi? = null
        private var serviceHost: String? = null

        /** The AI host from the app's host setting. */
        @JvmStatic
        fun getHost(): String = AiApiFactory.resolveHost(null)

        @JvmStatic
        fun createService(host: String): UploadApi = AiApiFactory.create(host, UploadApi::class.java)

        /** The upload service, rebuilt when the host setting changed. */
        @JvmStatic
        @Synchronized
        fun getService(): UploadApi {
            val host = getHost()
            val current = service
            if (current != null && host == serviceHost) return current
            return createService(host).also {
                service = it
                serviceHost = host
            }
        }

        @JvmStatic
        fun getScope(): CoroutineScope = scope

        @JvmStatic
        fun getRetryCount(): Int = retryCount

        @JvmStatic
        fun getPackageName(): String = AiFace.cp ?: AppContextHolder.appContext.packageName

        @JvmStatic
        fun getVersionCode(): Int = AppVersionUtils.getVersionCode(AppContextHolder.appContext)

        /** The client version is fixed at "1", as for the other uploads. */
        @JvmStatic
        fun getClientVersion(): String = "1"

        @JvmStatic
        fun setUser(userId: String, token: String) {
            this.userId = userId
            this.token = token
        }

        @JvmStatic
        fun getUserId(): String = userId

        @JvmStatic
        fun getToken(): String = token
    }
}
