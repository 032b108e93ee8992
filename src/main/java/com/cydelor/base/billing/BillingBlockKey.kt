package com.cydelor.base.billing

/** The product groups ("blocks") that the billing managers query by key. */
object BillingBlockKey {
    /** The subscription products of the subscribe page and the unlock dialogs. */
    const val KEY_SUBSCRIBE = "subscribe"

    /** The product ids of each block. */
    @JvmStatic
    fun productIds(key: String): List<String> = when (key) {
        KEY_SUBSCRIBE -> listOf("premium_weekly", "premium_monthly", "premium_yearly")
        else -> emptyList()
    }
}
