// Stand-in for the billing library's product details (com.android.library.common.billinglib), not served by any registry.
package com.android.library.common.billinglib

/** A product the store offers: its id and its formatted price. */
data class ProductInfo(val productId: String, val price: String)
