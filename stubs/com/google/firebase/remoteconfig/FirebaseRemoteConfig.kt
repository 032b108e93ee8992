// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): no server answers, so a fetch fails, and since the app sets no defaults of its own every key answers Firebase's static default ("" / false).
package com.google.firebase.remoteconfig

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = emptyMap()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> {
        Log.d("FirebaseRemoteConfig", "fetchAndActivate: no remote config server")
        return Tasks.forException(IOException("no remote config server"))
    }

    fun getString(key: String): String = ""

    fun getBoolean(key: String): Boolean = false

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

interface FirebaseRemoteConfigValue {
    fun asString(): String
}
