package com.cydelor.base.bean

/**
 * One entry of the app's language list (assets language/splash*Config.json, or the remote
 * language config): [t] is the name shown to the user in that language, [e] the English name and
 * [c] the language code.
 */
data class LanguageBean(
    var t: String = "",
    var e: String = "",
    var c: String = ""
)
