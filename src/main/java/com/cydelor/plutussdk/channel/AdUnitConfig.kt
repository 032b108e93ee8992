package com.cydelor.plutussdk.channel

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * One ad unit of a slot's config: the network, the format, the network's unit id, the waterfall
 * level (1 = first tier) and the unit's price (floor / eCPM).
 */
data class AdUnitConfig(
    val channel: AdChannelType,
    val type: AdType,
    val unitId: String,
    val level: Int = 1,
    val price: Double = 0.0,
)
