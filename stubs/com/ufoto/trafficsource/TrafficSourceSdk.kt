// Stand-in for the traffic-source SDK (com.ufoto.trafficsource.TrafficSourceSdk): it knows no traffic source, so every fetch answers null at once.
package com.ufoto.trafficsource

import android.app.Application
import android.content.Context
import android.util.Log

/**
 * Singleton that keeps init's config and only logs; each fetch calls back at once, on the calling
 * thread, with null.
 */
class TrafficSourceSdk private constructor() {

    private var config: TrafficConfig = TrafficConfig.Builder().build()

    val trafficSourceInfo: TrafficSourceInfo? = null

    fun init(context: Context, config: TrafficConfig, host: String) {
        this.config = config
        Log.d(TAG, "init host=$host")
    }

    fun attach(application: Application) {
        Log.d(TAG, "attach")
    }

    fun getConfig(): TrafficConfig = config

    fun fetchTrafficSource(callback: TrafficSourceCallback) {
        Log.d(TAG, "fetchTrafficSource: none")
        callback.onComplete(trafficSourceInfo)
    }

    companion object {
        private const val TAG = "TrafficSourceSdk"
        private val shared by lazy { TrafficSourceSdk() }

        fun getInstance(): TrafficSourceSdk = shared
    }
}
