package com.cydelor.base.other

import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AppVersionUtils
import okhttp3.Interceptor

/**
 * Interceptors shared by the app's HTTP clients.
 */
object NetworkInterceptors {
    /**
     * Adds the common query fields (cp, platform, version) to every request that does not carry
     * them yet.
     */
    @JvmStatic
    fun createCommonInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        val context = AppContextHolder.appContext
        val builder = request.url.newBuilder()
        if (request.url.queryParameter("cp") == null) builder.addQueryParameter("cp", context.packageName)
        if (request.url.queryParameter("platform") == null) builder.addQueryParameter("platform", "1")
        if (request.url.queryParameter("version") == null) {
            builder.addQueryParameter("version", AppVersionUtils.getVersionCode(context).toString())
        }
        chain.proceed(request.newBuilder().url(builder.build()).build())
    }
}
