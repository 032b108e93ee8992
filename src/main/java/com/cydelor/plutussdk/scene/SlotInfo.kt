package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.channel.AdUnitConfig

/**
 * A scene's ad slot: its ids, the first-tier and second-tier units of its waterfall and how many
 * second-tier units load at once.
 */
data class SlotInfo(
    val slotId: Int,
    val adId: Int = slotId,
    val primarySlots: List<AdUnitConfig> = emptyList(),
    val secondarySlots: List<AdUnitConfig> = emptyList(),
    val maxConcurrent: Int = 1,
)
