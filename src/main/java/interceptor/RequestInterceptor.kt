package interceptor

import com.cydelor.base.net.ServerRequestManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the request time (seconds) and, when the debug screen set one, the server channel extra to
 * every request's query.
 */
class RequestInterceptor private constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.url.newBuilder()
        if (request.url.queryParameter("timestamp") == null) {
            builder.addQueryParameter("timestamp", (System.currentTimeMillis() / 1000).toString())
        }
        val extra = ServerRequestManager.getServerChannelExtra()
        if (!extra.isNullOrEmpty()) builder.addQueryParameter("channelExtra", extra)
        return chain.proceed(request.newBuilder().url(builder.build()).build())
    }

    companion object {
        private val instance = RequestInterceptor()

        @JvmStatic
        fun getInstance(): RequestInterceptor = instance
    }
}
