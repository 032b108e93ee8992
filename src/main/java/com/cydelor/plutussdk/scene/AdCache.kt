package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.common.AdType

/**
 * A slot's loaded ads, best price first, plus the pre-stored units that a waterfall may take
 * instead of loading. Stale or shown units leave the cache when it is read.
 */
class AdCache {

    private val units = mutableListOf<AdUnit>()
    private val preStored = mutableListOf<AdUnit>()

    private fun key(param: AdLoadParam?) =
        param?.let { "${it.channelType}_${it.unitId}_${it.adType}" }

    @Synchronized
    private fun prune() {
        val stale = units.filter { !it.isReady() }
        units.removeAll(stale)
        stale.filter { it.isExpired() }.forEach { it.release() }
    }

    @Synchronized
    fun add(unit: AdUnit) {
        if (unit.adType == AdType.NONE) return
        units.add(unit)
        units.sortByDescending { it.price }
    }

    /** Adds the unit in place of a cached one of the same unit id. */
    @Synchronized
    fun updateCache(unit: AdUnit) {
        if (unit.adType == AdType.NONE) return
        val k = key(unit.loadParam)
        units.removeAll { it !== unit && k != null && key(it.loadParam) == k }
        if (!units.contains(unit)) add(unit)
    }

    /** Keeps a unit aside for the next waterfall that asks for its param. */
    @Synchronized
    fun preStore(unit: AdUnit) {
        preStored.add(unit)
    }

    /** Takes the pre-stored unit for this param, if any. */
    @Synchronized
    fun findPreStored(param: AdLoadParam): AdUnit? {
        val k = key(param)
        val unit = preStored.firstOrNull { key(it.loadParam) == k } ?: return null
        preStored.remove(unit)
        return unit
    }

    /** The highest price of a ready cached ad; 0 when none. */
    val maxCachePrice: Double
        @Synchronized get() {
            prune()
            return units.maxOfOrNull { it.price } ?: 0.0
        }

    /** The load params of the ready cached ads. */
    val cachedParams: List<AdLoadParam>
        @Synchronized get() {
            prune()
            return units.mapNotNull { it.loadParam }
        }

    /** The best ready ad, left in the cache. */
    @Synchronized
    fun peek(): AdUnit? {
        prune()
        return units.firstOrNull()
    }

    /** Takes the best ready ad out of the cache. */
    @Synchronized
    fun poll(): AdUnit? {
        val unit = peek() ?: return null
        units.remove(unit)
        return unit
    }

    @Synchronized
    fun size(): Int {
        prune()
        return units.size
    }

    @Synchronized
    fun clear() {
        (units + preStored).forEach { it.release() }
        units.clear()
        preStored.clear()
    }
}
