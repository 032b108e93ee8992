// Stand-in for Tencent Matrix's device util (not served by any registry).
package com.tencent.matrix.util

object DeviceUtil {
    /** Whether the process is 64-bit: the stand-in answers the default, false. */
    @JvmStatic
    fun a(): Boolean = false
}
