// Stand-in for the universal tracker SDK (com.cydelor.moblie.universal_track), which hands events to Firebase, Facebook and Adjust: here every call is only logged.
package com.cydelor.moblie.universal_track

import android.util.Log
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData

class UniversalTracker private constructor() {

    private var config: TrackerConfig? = null
    private var initialized = false

    /** False until a config that supports Firebase has been given. */
    val isSupportFirebase: Boolean
        get() = config?.supportFirebase ?: false

    fun init(config: TrackerConfig) {
        this.config = config
        initialized = true
        Log.d(TAG, "init $config")
    }

    fun setConfig(config: TrackerConfig) {
        this.config = config
        Log.d(TAG, "setConfig $config")
    }

    fun isInitialized(): Boolean = initialized

    fun isPlutusEnable(): Boolean = isInitialized()

    fun setLogEnabled(enabled: Boolean) {
        Log.d(TAG, "setLogEnabled $enabled")
    }

    fun enableLog(enabled: Boolean) = setLogEnabled(enabled)

    fun trackFirebaseEvent(data: EventData) = Log.d(TAG, "FireBase event $data")

    fun trackFacebookEvent(data: EventData) = Log.d(TAG, "FaceBook event $data")

    fun trackAdjustEvent(data: EventData) = Log.d(TAG, "Adjust event $data")

    fun execCommend(platform: String, data: CommendData) {
        Log.d(TAG, "$platform command ${data.exeCommend} ${data.commendData}")
    }

    fun executeTrack(platform: String, data: CommendData) = execCommend(platform, data)

    fun trackSystemEvent(platform: String, data: CommendData) = execCommend(platform, data)

    companion object {
        private const val TAG = "UniversalTracker"
        private val shared by lazy { UniversalTracker() }

        fun getInstance(): UniversalTracker = shared
    }
}
