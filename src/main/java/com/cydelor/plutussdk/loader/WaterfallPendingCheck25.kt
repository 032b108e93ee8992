/*
 * True once the queue holds as many units as the current config list, or as soon as any queued
 * unit has an ad type other than NONE. toList copies the concurrent queue before the scan.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.common.AdType
import java.util.concurrent.ConcurrentLinkedQueue

private class WaterfallPendingCheck25(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val list: () -> List<AdUnitConfig>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return queue.size >= list().size || queue.toList().any { it.adType != AdType.NONE }
    }
}
