package com.lanbetec.facefusion

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import billing.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cydelor.base.R
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.view.LoadingDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A purchase dialog of the result page: the plan's price (queried on show), a subscribe button
 * that buys [productId] through billing, and close. A failed purchase offers the discounted plan
 * once; a failed price query says so.
 */
abstract class ProDialog(
    protected val activity: Activity,
    private val titleRes: Int,
    defaultSku: () -> String
) : Dialog(activity, R.style.DialogTheme) {
    val logTag: String = javaClass.simpleName
    val scope = MainScope()
    var productId: String = defaultSku()
        private set
    var loadingDialog: LoadingDialog? = null
        private set

    private val root = layoutInflater.inflate(R.layout.dialog_pro, null, false)
    private val priceView: TextView = root.findViewById(R.id.pro_dialog_price)

    protected abstract fun querySuccess(): () -> Unit
    protected abstract fun queryFailure(): () -> Unit
    protected abstract fun subscribeResult(): (BillingResult, Purchase?) -> Unit

    init {
        setContentView(root)
        root.findViewById<TextView>(R.id.pro_dialog_title).setText(titleRes)
        root.findViewById<TextView>(R.id.pro_dialog_subscribe).setOnClickListener { subscribe() }
        root.findViewById<TextView>(R.id.pro_dialog_close).setOnClickListener { dismiss() }
        setOnDismissListener { scope.cancel() }
    }

    override fun show() {
        super.show()
        querySuccess()()
    }

    private fun subscribe() {
        loadingDialog = (loadingDialog ?: LoadingDialog(activity)).also { it.show() }
        BillingManager.getInstance().subscribe(productId, subscribeResult())
    }

    /** Shows [productId]'s price, or reports the failed query when billing has none. */
    fun updateProductPrice() {
        val product = BillingManager.getInstance().getProducts(BillingBlockKey.KEY_SUBSCRIBE)
            .firstOrNull { it.productId == productId }
        if (product == null) {
            queryFailure()()
            return
        }
        priceView.text = activity.getString(R.string.pro_dialog_price, product.price)
    }

    /** The price could not be read: the dialog says so (subscribing still works). */
    fun showConfirmDialog() {
        priceView.setText(R.string.pro_dialog_price_failed)
    }

    /** After a failed purchase: the discounted weekly plan is offered instead. */
    fun showDiscountDialog() {
        loadingDialog?.dismiss()
        productId = DISCOUNT_SKU
        priceView.setText(R.string.pro_dialog_discount)
    }

    companion object {
        const val DISCOUNT_SKU = "weekly_30percent_off_no_trial"
    }
}

/**
 * The result page's Pro offer; [removeWatermark] and [unlockHd] say what the purchase also turns
 * on (watermark off, HD on).
 */
class PreviewSubProDialog(
    activity: Activity,
    private val pageSource: String,
    val removeWatermark: Boolean,
    val unlockHd: Boolean
) : ProDialog(activity, R.string.pro_dialog_title, PreviewSubProWeeklySku) {
    override fun querySuccess(): () -> Unit = PreviewSubProQueryProductInfoSuccess(this)
    override fun queryFailure(): () -> Unit = PreviewSubProQueryProductInfoFailure(this)
    override fun subscribeResult(): (BillingResult, Purchase?) -> Unit = PreviewSubProClickSubscribe(this, pageSource)
}

/** The result page's remove-ads offer. */
class RemoveAdProDialog(
    activity: Activity,
    private val pageSource: String
) : ProDialog(activity, R.string.remove_ad_dialog_title, RemoveAdProWeeklySku) {
    override fun querySuccess(): () -> Unit = RemoveAdProQueryProductInfoSuccess(this)
    override fun queryFailure(): () -> Unit = RemoveAdProQueryProductInfoFailure(this)
    override fun subscribeResult(): (BillingResult, Purchase?) -> Unit = RemoveAdProClickSubscribe(this, pageSource)
}
