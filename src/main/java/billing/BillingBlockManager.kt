package billing

import android.content.Context
import com.android.library.common.billinglib.Billing
import com.android.library.common.billinglib.ProductInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.cydelor.base.billing.BillingBlockKey

/**
 * Billing by block key in two steps: queryProducts loads a block's products from the store, then
 * queryProductList hands the loaded list; queryPurchases lists the block's purchases (restore).
 */
class BillingBlockManager private constructor() {

    companion object {
        private val shared by lazy { BillingBlockManager() }

        @JvmStatic
        fun getInstance(): BillingBlockManager = shared
    }

    private val loaded = HashMap<String, List<ProductInfo>>()

    fun queryProducts(key: String, context: Context, onSuccess: () -> Unit, onFailure: () -> Unit) {
        val list = Billing.getInstance().queryProducts(BillingBlockKey.productIds(key))
        if (list.isEmpty()) {
            onFailure()
        } else {
            loaded[key] = list
            onSuccess()
        }
    }

    fun queryProductList(key: String, callback: (List<ProductInfo>?) -> Unit) {
        callback(loaded[key])
    }

    fun queryPurchases(key: String, callback: (List<PurchaseInfo>?) -> Unit) {
        val ids = BillingBlockKey.productIds(key)
        callback(Billing.getInstance().queryPurchases().filter { it.productId in ids })
    }
}
