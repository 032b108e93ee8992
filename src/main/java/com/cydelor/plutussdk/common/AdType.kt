package com.cydelor.plutussdk.common

/**
 * Ad formats. NONE marks a unit that holds no ad (a failed load).
 */
enum class AdType(val value: String) {
    NONE("none"),
    SP("splash"),
    IS("interstitial"),
    RW("rewarded"),
    RWIS("rewarded_interstitial"),
    NA("native"),
    BN("banner");

    /** Full-screen formats show over the activity; the others go into a container. */
    val isFullScreen: Boolean
        get() = this == SP || this == IS || this == RW || this == RWIS

    /** Formats that pay a reward once watched. */
    val isRewarded: Boolean
        get() = this == RW || this == RWIS

    companion object {
        @JvmStatic
        fun of(value: String?): AdType = values().firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) } ?: NONE
    }
}
