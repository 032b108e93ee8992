package com.cydelor.base.other

import android.os.SystemClock
import com.cydelor.common.utils.LogUtil

/**
 * Named performance traces: a trace starts at its first mark and ends when it is reported, which
 * logs the time between the two.
 */
object PerfTracker {
    private val started = HashMap<String, Long>()

    @JvmStatic
    fun startTrace(name: String) {
        started.getOrPut(name) { SystemClock.elapsedRealtime() }
    }

    @JvmStatic
    fun stopTrace(name: String) {
        val start = started.remove(name) ?: return
        LogUtil.log("PerfTracker", "$name: ${SystemClock.elapsedRealtime() - start} ms")
    }

    @JvmStatic fun track(name: String) = startTrace(name)
    @JvmStatic fun report(name: String) = stopTrace(name)
}
