package com.cydelor.plutussdk.channel

import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * One load of one unit in a waterfall: the unit's identity (scene, network, unit id, format,
 * depth) plus the per-load state (request price, bid floor, listener).
 * Two params are equal when their identity is, whatever their load state.
 */
class AdLoadParam(
    val sceneId: String,
    val channelType: AdChannelType,
    val unitId: String,
    val adType: AdType,
    val depth: Int,
    /** The configured floor of this unit. */
    val floorPrice: Double,
    /** The unit's expected eCPM (for a Max unit the price it bids from). */
    val ecpm: Double = floorPrice,
) {

    /** The floor asked of Admob in this load; 0 = none. */
    var requestPrice: Double = 0.0
        private set

    /** The bid floor handed to Max in this load; 0 = none. */
    var bidFloor: Double = 0.0
        private set

    var listener: AdLoadListener? = null
        private set

    fun setRequestPrice(price: Double) {
        requestPrice = price
    }

    fun setBidFloor(price: Double) {
        bidFloor = price
    }

    fun setListener(listener: AdLoadListener) {
        this.listener = listener
    }

    /**
     * Clears what a former load left (bid floor, listener). The request price stays: the
     * waterfall sets it for this load just before the load starts.
     */
    fun reset() {
        bidFloor = 0.0
        listener = null
    }

    /** The price a unit loaded from this param is worth. */
    val price: Double
        get() = maxOf(ecpm, requestPrice, bidFloor)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdLoadParam) return false
        return sceneId == other.sceneId && channelType == other.channelType && unitId == other.unitId &&
            adType == other.adType && depth == other.depth
    }

    override fun hashCode(): Int = listOf(sceneId, channelType, unitId, adType, depth).hashCode()

    override fun toString(): String =
        "AdLoadParam(scene=$sceneId, ${channelType.value}-${adType.value}, unit=$unitId, depth=$depth, floor=$floorPrice, ecpm=$ecpm)"

    companion object {
        @JvmStatic
        fun from(sceneId: String, config: AdUnitConfig): AdLoadParam =
            AdLoadParam(sceneId, config.channel, config.unitId, config.type, config.level, config.price, config.price)
    }
}
