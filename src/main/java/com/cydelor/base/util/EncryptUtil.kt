package com.cydelor.base.util

/**
 * The app's string cipher. Hidden strings are not decoded in this build: the value is handed back
 * unchanged.
 */
class EncryptUtil {
    fun encrypt(value: String): String = value
}
