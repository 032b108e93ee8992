/*
 * Handles the purchase result for RemoveAdProDialog as a (BillingResult, Purchase?) -> Unit
 * callback. Only the purchase decides the outcome: it must be present and in the PURCHASED state.
 * On success it grants VIP, logs analytics events, reports the purchase to BillingManager and
 * closes the loading popup if it is showing. On failure it shows the discount offer unless the
 * product was already the discounted weekly SKU. Unlike the preview handler, it changes no
 * watermark or HD setting.
 */
package com.lanbetec.facefusion

import app.analytics.AnalyticsTracker
import android.os.Bundle
import billing.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.LogUtil

class RemoveAdProClickSubscribe(private val dialog: RemoveAdProDialog, private val pageSource: String) :
    Function2<BillingResult, Purchase?, Unit> {
    override fun invoke(result: BillingResult, purchase: Purchase?) {
        onSubscribeResult(result, purchase)
    }

    private fun onSubscribeResult(result: BillingResult, purchase: Purchase?) {
        // A null or pending purchase counts as a failure, whatever the billing result reports.
        if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            VipManager.setVip(true)
            AnalyticsTracker.trackEvent("gx_in_purchase")
            AnalyticsTracker.trackEventWithParams(
                "purchase_all_click_success",
                mapOf("page" to pageSource, "product" to dialog.productId)
            )

            BillingManager.getInstance()
                .onPurchaseSuccess(Bundle().apply {
                    putString("from", pageSource)
                    putString("type", dialog.productId)
                    putString("source", pageSource)
                    putString("product_id", dialog.productId)
                })

            if (dialog.productId == "weekly_30percent_off_no_trial") {
                AnalyticsTracker.trackEvent("purchase_limited_success")
            }
            dialog.loadingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } else {
            LogUtil.debug("clickSubscribe", "fail")
            // A failed purchase of the discounted SKU leads to no further discount dialog.
            if (dialog.productId != "weekly_30percent_off_no_trial") {
                dialog.showDiscountDialog()
            }
        }
    }
}
