/*
 * Runs when the product-info step succeeds for RemoveAdProDialog: it queries the subscription
 * products under KEY_SUBSCRIBE and then refreshes the dialog's prices.
 */
package com.lanbetec.facefusion

import billing.BillingManager
import com.cydelor.base.billing.BillingBlockKey
import kotlinx.coroutines.launch

class RemoveAdProQueryProductInfoSuccess(private val dialog: RemoveAdProDialog) : Function0<Unit> {
    override fun invoke() {
        BillingManager.getInstance()
            .queryProducts(BillingBlockKey.KEY_SUBSCRIBE) { productDetails ->
                dialog.scope.launch {
                    dialog.updateProductPrice()
                }
            }
    }
}
