/*
 * Base for ad loaders: a subclass wires a scene through setupSlot and runs the load through
 * loadAsync, whose Deferred completes with a Boolean. bindSceneInfo stores the scene id and slot
 * that the other members read. It must run before slotId or generateId, since reading the lateinit
 * slotInfo earlier throws.
 */
package com.cydelor.plutussdk.loader

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadListener
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.scene.AdCache
import com.cydelor.plutussdk.scene.SceneInfo
import com.cydelor.plutussdk.scene.SlotInfo
import kotlinx.coroutines.Deferred
import util.HashUtil

/**
 * 广告加载接口
 */
abstract class AdLoader(
    internal val context: AdContext,
    protected val chlManager: AdChlManager,
    internal val adCache: AdCache,
) {

    companion object {

        /**
         * Upper bound of the random part of the id seed: Math.random() * 100 falls in [0, 100).
         */
        private const val MAX_LOAD_RANDOM = 100
    }

    open val type: Type = Type.None

    protected lateinit var slotInfo: SlotInfo

    internal val slotId: Int
        get() = slotInfo.slotId

    var listener: AdLoadListener? = null

    abstract fun setupSlot(info: SceneInfo)

    abstract fun loadAsync(disableFilter: List<AdLoadParam>): Deferred<Boolean>

    private var sceneId: String = ""

    // Takes the scene's slot; slotId and generateId read it from here on.
    protected fun bindSceneInfo(info: SceneInfo) {
        sceneId = info.sceneId
        slotInfo = info.slot
    }

    // One load of a configured unit in this scene.
    protected fun buildLoadParam(config: AdUnitConfig, type: Type): AdLoadParam = AdLoadParam.from(sceneId, config)

    // 生成加载id
    protected fun generateId(): String {
        return HashUtil.hash(seed())
    }

    /**
     * Concatenates slot id, current milliseconds and the random double, e.g. slot 7 at 1000 ms
     * with 42.5 gives "7100042.5", so two ids made for one slot in the same millisecond differ
     * through the random part.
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
