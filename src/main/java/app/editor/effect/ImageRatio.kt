/*
 * Defines aspect-ratio presets and serves them through companion lookups. Each preset pairs a name
 * with an icon resource, a target pixel size and optional extras. Equality and hashing use only
 * the name, so instances that differ just in icon or size still match in sets and maps.
 */
package app.editor.effect

import com.cydelor.edit.EditResourceIds

class ImageRatio(
    val ratio: String,
    val drawable: Int,
    val size: Pair<Int, Int>,
    private val ratioStrId: Int? = null,
    val selectedDrawable: Int? = null
) {
    // Ratios are identified by their name only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageRatio) return false
        return ratio == other.ratio
    }

    override fun hashCode(): Int {
        return ratio.hashCode()
    }

    override fun toString(): String {
        return "ImageRatio(ratio='$ratio', drawable=$drawable, size=$size)"
    }

    companion object {
        private val FREE = ImageRatio("free", EditResourceIds.iconRatioFree, Pair(1, -1))
        private val RATIO_9_16 = ImageRatio("9:16", EditResourceIds.iconRatio9x16, Pair(720, 1280))
        private val RATIO_1_1 = ImageRatio("1:1", EditResourceIds.iconRatio1x1, Pair(1024, 1024))
        private val RATIO_3_4 = ImageRatio("3:4", EditResourceIds.iconRatio3x4, Pair(900, 1200))
        private val RATIO_4_3 = ImageRatio("4:3", EditResourceIds.iconRatio4x3, Pair(1200, 900))
        private val RATIO_2_3 = ImageRatio("2:3", EditResourceIds.iconRatio2x3, Pair(800, 1200))
        private val RATIO_3_2 = ImageRatio("3:2", EditResourceIds.iconRatio4x3, Pair(1200, 800))
        private val RATIO_16_9 = ImageRatio("16:9", EditResourceIds.iconRatio16x9, Pair(1280, 720))

        /**
         * Callers of getAllRatios see the presets in this order, running from tallest to widest.
         */
        private val RATIOS = listOf(RATIO_9_16, RATIO_3_4, RATIO_1_1, RATIO_4_3, RATIO_16_9)

        fun getDefaultRatio(): ImageRatio {
            return RATIO_16_9
        }

        fun getFreeRatio(): ImageRatio {
            return FREE
        }

        fun getAllRatios(): List<ImageRatio> {
            return RATIOS
        }

        /**
         * Searches only this list with an exact name match, so "16:9" is found while "free" or
         * "16_9" return null.
         */
        fun findByRatio(name: String): ImageRatio? = getAllRatios().find { it.ratio == name }

    }
}
