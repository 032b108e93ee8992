// Stand-in for the billing library's entry point (com.android.library.common.billinglib.Billing): no purchases unless a test sets one; it keeps the user id it is given.
package com.android.library.common.billinglib

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class Billing private constructor() {

    companion object {
        private val shared by lazy { Billing() }

        @JvmStatic
        fun getInstance(): Billing = shared

        /** The products the stand-in store lists, with placeholder prices. */
        @JvmField
        val PRODUCTS = listOf(
            ProductInfo("premium_weekly", "$4.99"),
            ProductInfo("premium_monthly", "$9.99"),
            ProductInfo("premium_yearly", "$29.99")
        )
    }

    private var userId: String? = null

    /** Set only by a test: the product that the next purchase buys; null means every purchase fails. */
    private var testPurchase: String? = null
    private val purchases = ArrayList<Purchase>()

    fun setFirebaseId(id: String?) {
        Log.d("Billing", "setFirebaseId $id")
        userId = id
    }

    /** For tests only: lets the next purchase of [productId] succeed (null: back to unpaid). */
    fun setTestPurchase(productId: String?) {
        testPurchase = productId
        if (productId == null) purchases.clear()
    }

    fun queryProducts(productIds: List<String>?): List<ProductInfo> =
        if (productIds == null) PRODUCTS else PRODUCTS.filter { it.productId in productIds }

    /** The purchases made through the stand-in (none unless a test let one succeed). */
    fun queryPurchases(): List<PurchaseInfo> =
        purchases.map { PurchaseInfo(it.products.first(), it) }

    /** Buys [productId]: unpaid (cancelled, no purchase) unless a test set this product. */
    fun purchase(productId: String, callback: (BillingResult, Purchase?) -> Unit) {
        Log.d("Billing", "purchase $productId")
        if (testPurchase != null && testPurchase == productId) {
            val purchase = Purchase(listOf(productId))
            purchases.add(purchase)
            callback(BillingResult(BillingResult.BillingResponseCode.OK), purchase)
        } else {
            callback(BillingResult(BillingResult.BillingResponseCode.USER_CANCELED, "stand-in: unpaid"), null)
        }
    }
}
