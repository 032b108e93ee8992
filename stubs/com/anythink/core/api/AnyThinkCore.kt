// Stand-in for the TopOn (AnyThink) ad SDK core classes; not served by Maven Central.
package com.anythink.core.api

class AdError(private val code: String, private val desc: String) {
    fun getCode(): String = code
    fun getDesc(): String = desc
    fun getFullErrorInfo(): String = "code:$code, desc:$desc"
}

class ATAdInfo(private val ecpm: Double = 0.0, private val networkName: String = "topon") {
    fun getEcpm(): Double = ecpm
    fun getNetworkName(): String = networkName
}
