package com.cydelor.base.util

/** The app's hidden-string decoder: it decodes nothing and hands its argument back as it is. */
class StringDecoder {
    fun decode(value: String?): String? = value
}
