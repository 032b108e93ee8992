/*
 * Holds how a native ad is drawn: a muted flag that starts true, plus typed style values kept in
 * one Bundle and read back by key.
 */
package com.cydelor.plutussdk.channel

import android.os.Bundle

/**
 * How a native ad is drawn: muted video and style values by key ("ActionViewClr",
 * "ActionViewRadius", "NativeAdIcon", "ActionViewTextClr", ...).
 */
class NativeAdConfig {
    /**
     * One Bundle holds every key, so putting a key again replaces its value, even when the new
     * value has another type.
     */
    private val values = Bundle()

    var muted: Boolean = true
        private set

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun putInt(key: String, value: Int) = values.putInt(key, value)
    fun putFloat(key: String, value: Float) = values.putFloat(key, value)
    fun putIntArray(key: String, value: IntArray) = values.putIntArray(key, value)
    fun putString(key: String, value: String) = values.putString(key, value)

    /**
     * A missing key, or one stored as another type, reads as the caller's default (0 or 0f by
     * default); the array and string getters give null instead.
     */
    fun getInt(key: String, default: Int = 0): Int = values.getInt(key, default)
    fun getFloat(key: String, default: Float = 0f): Float = values.getFloat(key, default)
    fun getIntArray(key: String): IntArray? = values.getIntArray(key)
    fun getString(key: String): String? = values.getString(key)
    fun has(key: String): Boolean = values.containsKey(key)
}
