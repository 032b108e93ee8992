/*
 * True once the queue size reaches the config count, re-reading the list on each call so the
 * target follows its current contents.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.AdUnitConfig
import java.util.concurrent.ConcurrentLinkedQueue

private class WaterfallFilledRef12(
    private val queue: ConcurrentLinkedQueue<AdUnit>,
    private val list: () -> List<AdUnitConfig>,
) : () -> Boolean {

    override fun invoke() = queue.size >= list().size
}
