package com.cydelor.plutussdk.common

/**
 * Ad networks (channels) the SDK can load from.
 */
enum class AdChannelType(val value: String) {
    None("none"),
    Admob("admob"),
    AdManager("admanager"),
    Topon("topon"),
    Max("max"),
    InMobi("inmobi");

    companion object {
        @JvmStatic
        fun of(value: String?): AdChannelType = values().firstOrNull { it.value.equals(value, true) } ?: None
    }
}
