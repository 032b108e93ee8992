// Stand-in for the key-value storage SDK (com.cydelor.storagesdk), which no registry serves: a small working replacement over Android SharedPreferences.
package com.cydelor.storagesdk

import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

/**
 * One named key-value store. Getters return the given default when the key is missing; a null
 * string or parcelable removes the key.
 */
class KeyValueStorage internal constructor(private val name: String) {
    /** Opened on each use, so a store always writes through the current application context. */
    private val prefs: SharedPreferences
        get() = StorageFactory.open(name)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    /** Doubles are kept as the long holding their IEEE 754 bits, so no precision is lost. */
    fun getDouble(key: String, defaultValue: Double): Double {
        if (!prefs.contains(key)) return defaultValue
        return java.lang.Double.longBitsToDouble(prefs.getLong(key, 0L))
    }

    fun putDouble(key: String, value: Double) {
        prefs.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
    }

    /**
     * Parcelables are kept as the Base64 text of their marshalled parcel. A value that no longer
     * reads back (for example after the class changed) gives null.
     */
    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        val text = prefs.getString(key, null) ?: return null
        val parcel = Parcel.obtain()
        return try {
            val bytes = Base64.decode(text, Base64.NO_WRAP)
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = clazz.getField("CREATOR").get(null) as Parcelable.Creator<T>
            creator.createFromParcel(parcel)
        } catch (e: Exception) {
            null
        } finally {
            parcel.recycle()
        }
    }

    fun putParcelable(key: String, value: Parcelable?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
            return
        }
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            val text = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
            prefs.edit().putString(key, text).apply()
        } finally {
            parcel.recycle()
        }
    }
}
