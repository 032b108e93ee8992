/*
 * Handles one finished waterfall unit load. A unit whose ad type is not NONE is cached. The unit's
 * loading flag under key is cleared. The unit is queued and a result of 1 is reported. NONE units
 * are queued too, so a size-based completion check counts them.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.common.AdType
import java.util.concurrent.ConcurrentLinkedQueue

private class DoGroupJobsCallback(
    private val loader: AdWfLoader,
    private val key: String,
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val tag: String,
    private val startTime: Long,
    private val group: AdUnitConfig,
) {

    fun onLoaded(unit: AdUnit) {
        if (unit.adType != AdType.NONE) {
            loader.adCache.add(unit)
        }
        loader.loadStatusMap[key] = false
        queue.add(unit)
        loader.callReportLoadResult(tag, startTime, result = 1, group, unit)
    }
}
