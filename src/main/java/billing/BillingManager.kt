package billing

import android.os.Bundle
import app.analytics.AnalyticsTracker
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.Billing
import com.android.library.common.billinglib.ProductInfo
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.manager.VipManager

/**
 * The app's side of billing: product lookups by block key, subscribing, and what a successful
 * purchase sets (VIP on, the success event). The store itself is the billing library.
 */
class BillingManager private constructor() {

    companion object {
        private val shared by lazy { BillingManager() }

        @JvmStatic
        fun getInstance(): BillingManager = shared
    }

    /** The last product list read per block key. */
    private val products = HashMap<String, List<ProductInfo>>()

    fun queryProducts(key: String, callback: (List<ProductInfo>) -> Unit) {
        val list = Billing.getInstance().queryProducts(BillingBlockKey.productIds(key))
        products[key] = list
        callback(list)
    }

    fun getProducts(key: String): List<ProductInfo> = products[key] ?: emptyList()

    /** Buys [productId]; a purchased result turns VIP on before [callback] hears of it. */
    fun subscribe(productId: String, callback: (BillingResult, Purchase?) -> Unit) {
        Billing.getInstance().purchase(productId) { result, purchase ->
            if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                VipManager.setVip(true)
            }
            callback(result, purchase)
        }
    }

    /** Reports a completed purchase (from, type, source, product_id). */
    fun onPurchaseSuccess(params: Bundle) {
        val map = HashMap<String, String>()
        for (key in params.keySet()) map[key] = params.getString(key).orEmpty()
        AnalyticsTracker.logEvent("purchase_success", map)
    }
}
