// Stand-in for the billing library's entry point (com.android.library.common.billinglib.Billing): no purchases; it only keeps the user id it is given.
package com.android.library.common.billinglib

import android.util.Log

class Billing private constructor() {

    companion object {
        private val shared by lazy { Billing() }

        @JvmStatic
        fun getInstance(): Billing = shared
    }

    private var userId: String? = null

    fun setFirebaseId(id: String?) {
        Log.d("Billing", "setFirebaseId $id")
        userId = id
    }
}
