/*
 * Builds the subscription page in code and fills its plan list once the billing manager answers
 * the subscribe product query. Each product gets one row, stored in planViews at the same index it
 * has in plans, and a tap on a row selects that product. buySelected subscribes to the selected
 * product; a purchased result reports success with the caller and product id, sets RESULT_OK and
 * finishes, while any other result shows a failure toast. onResume also finishes the page for a
 * user who is already VIP.
 */
package com.cydelor.other.subscribe

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.AnalyticsTracker
import billing.BillingManager
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.ProductInfo
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.ToastUtils
import resources.R

/**
 * The subscription page ("/other/subscribe"): the subscription plans with their prices, one of
 * them selected, and a button that buys the selected plan. A purchase makes the user VIP and
 * closes the page; a failed or cancelled one keeps it open. "open_from" names the caller.
 */
open class VibeSubscribeActivity : BaseEditActivity() {

    /**
     * Rows are kept in the same order as plans, because select pairs planViews[i] with plans[i].
     */
    private val planViews = ArrayList<TextView>()
    var plans: List<ProductInfo> = emptyList()
        private set
    var selectedPlan: ProductInfo? = null
        private set
    private var openFrom: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra is logged and reported as an empty source.
        openFrom = intent.getStringExtra("open_from").orEmpty()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        root.addView(TextView(this).apply { setText(R.string.other_subscribe_title); textSize = 22f })
        val planList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(planList)
        root.addView(Button(this).apply {
            id = R.id.other_subscribe_buy
            setText(R.string.other_subscribe_continue)
            setOnClickListener { buySelected() }
        })
        root.addView(TextView(this).apply {
            id = R.id.other_subscribe_close
            setText(R.string.other_close)
            setOnClickListener { finish() }
        })
        setContentView(root)
        AnalyticsTracker.logEvent("subscribe_show", "from", openFrom)

        BillingManager.getInstance().queryProducts(BillingBlockKey.KEY_SUBSCRIBE) { list ->
            plans = list
            for (product in list) {
                val view = TextView(this).apply {
                    // Each row shows the product id and its price through the plan format string.
                    text = getString(R.string.other_subscribe_plan, product.productId, product.price)
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    setPadding(24, 24, 24, 24)
                    setOnClickListener { select(product) }
                }
                planViews.add(view)
                planList.addView(view)
            }
            // The yearly plan is preselected, else the first one.
            select(list.firstOrNull { it.productId == "premium_yearly" } ?: list.firstOrNull())
        }
    }

    /**
     * Marks the row whose product equals the given one and unmarks the rest; with null, as for an
     * empty list, no row is marked and buying does nothing.
     */
    private fun select(product: ProductInfo?) {
        selectedPlan = product
        plans.forEachIndexed { i, p ->
            planViews[i].setBackgroundResource(if (p == product) R.drawable.other_plan_selected else R.drawable.other_plan_normal)
        }
    }

    fun buySelected() {
        // With nothing selected, for example before the products arrive, the button does nothing.
        val product = selectedPlan ?: return
        BillingManager.getInstance().subscribe(product.productId) { _, purchase ->
            if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                BillingManager.getInstance().onPurchaseSuccess(Bundle().apply {
                    putString("from", openFrom)
                    putString("product_id", product.productId)
                })
                // RESULT_OK tells a caller that started this page for a result that the purchase
                // went through.
                setResult(RESULT_OK)
                finish()
            } else {
                ToastUtils.showToast(applicationContext, getString(R.string.other_subscribe_failed))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A user who is already VIP has nothing to buy here.
        if (VipManager.isVip(false)) finish()
    }

    override fun getRouterPath(): String = "/other/subscribe"
}
