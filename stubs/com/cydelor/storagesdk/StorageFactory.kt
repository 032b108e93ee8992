// Stand-in for the key-value storage SDK (com.cydelor.storagesdk), which no registry serves: a small working replacement over Android SharedPreferences.
package com.cydelor.storagesdk

import android.content.Context
import com.cydelor.common.utils.AppContextHolder
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands out one [KeyValueStorage] per store name. Each store is one SharedPreferences file; the
 * default store is the application's default preferences file.
 */
object StorageFactory {
    private val stores = ConcurrentHashMap<String, KeyValueStorage>()

    private fun context(): Context = StorageSdk.context ?: AppContextHolder.getContext()

    @JvmStatic
    fun getDefault(): KeyValueStorage {
        val context = context()
        return getStorage(context.packageName + "_preferences")
    }

    @JvmStatic
    fun getStorage(name: String): KeyValueStorage {
        return stores.getOrPut(name) { KeyValueStorage(name) }
    }

    internal fun open(name: String) = context().getSharedPreferences(name, Context.MODE_PRIVATE)
}
