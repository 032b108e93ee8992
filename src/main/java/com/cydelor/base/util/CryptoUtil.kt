package com.cydelor.base.util

/**
 * The decoder of the code's hidden strings. It decodes nothing: the argument comes back as it is.
 */
class CryptoUtil {
    fun getDec(value: String): String = value
}
