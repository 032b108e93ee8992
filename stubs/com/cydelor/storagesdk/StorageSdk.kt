// Stand-in for the key-value storage SDK (com.cydelor.storagesdk), which no registry serves: a small working replacement over Android SharedPreferences.
package com.cydelor.storagesdk

import android.content.Context

/**
 * Entry point the application initialises at start. It only keeps the application context that
 * [StorageFactory] opens its stores with.
 */
object StorageSdk {
    @Volatile
    internal var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
