// Stand-in for the billing library's purchase record (com.android.library.common.billinglib), not served by any registry.
package com.android.library.common.billinglib

import com.android.billingclient.api.Purchase

/** A product id with the purchase made for it, if any. */
data class PurchaseInfo(val productId: String, val purchase: Purchase?)
