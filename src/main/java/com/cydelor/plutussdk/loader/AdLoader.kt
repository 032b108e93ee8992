package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadListener
import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.SlotInfo
import kotlinx.coroutines.p0_2
import util.HashUtil

/**
 * 广告加载接口
 */
internal abstract class AdLoader(
    protected val context: AdContext,
    protected val chlManager: AdChlManager,
    protected val adCache: AdCache,
) {

    companion object {

        private const val MAX_LOAD_RANDOM = 100
    }

    open val type: Type = Type.None

    /**
     * Must be assigned before slotId or generateId is read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var slotInfo: SlotInfo

    protected val slotId: Int
        get() = slotInfo.slotId

    var listener: AdLoadListener? = null

    abstract fun setupSlot(slot: SlotInfo)

    abstract fun loadAd(disableFilter: List<AdUnitConfig>): p0_2<Boolean>

    // 生成加载id
    protected fun generateId(): String {
        return HashUtil.hash(seed())
    }

    /**
     * Slot id, current millis and a random value in [0, 100) are joined, so two loads of one slot
     * in the same millisecond still differ.
     */
    private fun seed(): String {
        return StringBuilder().apply {
            append(slotInfo.slotId)
            append(System.currentTimeMillis())
            append(Math.random() * MAX_LOAD_RANDOM)
        }.toString()
    }

    enum class Type(val value: String) {
        None("none"),
        Bid("bidding"),
        Wf("waterfall"),
        PresetBid("presetBid"),
    }
}
