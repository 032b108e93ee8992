package com.cydelor.plutussdk.scene

import com.cydelor.plutussdk.channel.AdUnitConfig
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * One ad scene's config: its id, its ad format and its slot.
 */
data class SceneInfo(
    val sceneId: String,
    val adType: AdType,
    val slot: SlotInfo,
) {
    companion object {
        /** Scenes that pay a reward (watch an ad to unlock). */
        private val REWARDED = setOf("5", "7", "39", "48", "73", "135")

        /** Scenes shown in a banner container. */
        private val BANNER = setOf("34", "95", "97", "98", "99")

        /** Scenes shown as native ads (in a container or a full-screen page). */
        private val NATIVE = setOf("27", "88", "110", "136", "139")

        /** The default format of a scene without a config of its own: interstitial. */
        @JvmStatic
        fun defaultType(sceneId: String): AdType = when (sceneId) {
            in REWARDED -> AdType.RW
            in BANNER -> AdType.BN
            in NATIVE -> AdType.NA
            else -> AdType.IS
        }

        /**
         * The default config of a scene: one Google Ad Manager unit of its format in the first
         * tier (AdMob units only join a waterfall's price rounds, so they can't be a slot's only
         * unit).
         */
        @JvmStatic
        fun default(sceneId: String): SceneInfo {
            val type = defaultType(sceneId)
            val slotId = sceneId.toIntOrNull() ?: sceneId.hashCode()
            return SceneInfo(
                sceneId, type,
                SlotInfo(slotId, slotId, primarySlots = listOf(AdUnitConfig(AdChannelType.AdManager, type, "admanager-$sceneId", 1, 0.0)))
            )
        }
    }
}
