/*
 * Holds one Retrofit client for the traffic source endpoint. setBaseUrl stores the host and
 * rebuilds both the Retrofit instance and the TrafficSourceService. requestSocialMediaInfo then
 * enqueues the call asynchronously with the given ResultCallback. Until setBaseUrl has run,
 * service is null and requests are silently dropped without any callback.
 */
package app.trafficsource

import com.ufoto.trafficsource.TrafficSourceSdk
import com.ufoto.trafficsource.net.SocialMediaInfo

import retrofit2.converter.gson.GsonConverterFactory as ConverterFactoryProvider

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

class SocialMediaClient private constructor() {

    /**
     * The holder object is initialised on first access, so getInstance creates the single instance
     * lazily.
     */
    private object SingletonHolder {
        private val instance = SocialMediaClient()
        fun getClient(): SocialMediaClient = instance
    }

    companion object {
        fun getInstance(): SocialMediaClient = SingletonHolder.getClient()
    }

    private val loggingInterceptor = HttpLoggingInterceptor()
    private lateinit var baseUrl: String
    private var retrofit: Retrofit? = null
    private var service: TrafficSourceService? = null

    private fun createService() {
        try {

            // The debug flag is read again on every rebuild; full request and response bodies are
            // logged only in debug.
            loggingInterceptor.level =
                if (TrafficSourceSdk.getInstance().getConfig().isDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl + File.separator)
                .addConverterFactory(ConverterFactoryProvider.create())
                .client(
                    OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(loggingInterceptor)
                    .build()
            ).build()

            service = retrofit?.create(TrafficSourceService::class.java)
        } catch (e: Exception) {
            // A failed build is only logged; later requests use whatever service is set at that
            // point.
            e.printStackTrace()
        }
    }

    fun requestSocialMediaInfo(packageName: String, callback: ResultCallback<SocialMediaInfo>) {
        // The platform query parameter is always 1.
        service?.fetchSocialMediaInfo(packageName, 1)?.enqueue(callback)
    }

    fun setBaseUrl(host: String) {
        this.baseUrl = host
        createService()
    }
}
