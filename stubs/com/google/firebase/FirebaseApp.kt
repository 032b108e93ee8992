// Stand-in for Firebase App (com.google.firebase.FirebaseApp): initialising only logs.
package com.google.firebase

import android.content.Context
import android.util.Log

class FirebaseApp private constructor() {
    companion object {
        private val instance by lazy { FirebaseApp() }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            // Always returns the instance; real Firebase gives null without options.
            Log.d("FirebaseApp", "initializeApp")
            return instance
        }
    }
}
