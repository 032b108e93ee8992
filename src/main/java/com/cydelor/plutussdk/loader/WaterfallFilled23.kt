/*
 * True once the queue holds at least as many units as list has configs; an empty list makes it
 * true at once.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitConfig
import java.util.concurrent.ConcurrentLinkedQueue

private class WaterfallFilled23(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val list: List<AdUnitConfig>,
) : () -> Boolean {

    override fun invoke() = queue.size >= list.size
}
