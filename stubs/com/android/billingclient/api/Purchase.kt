// Stand-in for Play Billing's Purchase (com.android.billingclient.api), not served by a Maven registry.
package com.android.billingclient.api

/** One purchase as Play Billing reports it: the products bought and the purchase state. */
class Purchase(val products: List<String>, val purchaseState: Int = PurchaseState.PURCHASED) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    override fun toString(): String = "Purchase($products, $purchaseState)"
}
