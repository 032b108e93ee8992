/*
 * Parses a nullable string as a Double or Int, returning the default for null, empty or unparsable
 * text: "1.5" gives 1.5, "abc" the default.
 */
package com.cydelor.base.util

fun String?.parseDoubleOrDefault(defaultValue: Double): Double {
    return this?.takeIf { it.isNotEmpty() }?.let { ss ->
        try {
            ss.toDouble()
        } catch (e: Exception) {
            defaultValue
        }
    } ?: defaultValue
}

/**
 * "3.0" fails toInt, so it gives the default, which is 0 unless one is passed.
 */
fun String?.parseIntOrDefault(defaultValue: Int = 0): Int {
    return this?.takeIf { it.isNotEmpty() }?.let { ss ->
        try {
            ss.toInt()
        } catch (e: Exception) {
            defaultValue
        }
    } ?: defaultValue
}
