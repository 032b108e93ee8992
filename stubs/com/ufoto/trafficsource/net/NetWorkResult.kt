// Stand-in for the traffic-source SDK's response wrapper (com.ufoto.trafficsource.net.NetWorkResult), which the app's own server calls use too: {"code", "message", "data"}.
package com.ufoto.trafficsource.net

class NetWorkResult<T>(val code: Int = 0, val message: String? = null, val data: T? = null) {

    /** The same "code" under the name the stitching calls read. */
    val errCode: Int
        get() = code

    override fun toString(): String = "NetWorkResult(code=$code, message=$message, data=$data)"
}
