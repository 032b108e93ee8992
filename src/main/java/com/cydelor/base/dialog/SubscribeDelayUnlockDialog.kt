/*
 * Shows a full-screen subscription prompt that fetches the yearly subscription price from the
 * billing layer and lets the user restore purchases, open the policy or terms page, or leave. The
 * constructor sets up the window, wires the clicks, shows a default price and starts the product
 * query at once. Billing results come back through callbacks and are applied in coroutines on a
 * MainScope. A failed query opens a reusable retry TipDialog. Outcomes are reported through
 * DelayUnlockListener, and none of these handlers dismisses this dialog.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.BidiFormatter
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.ProductInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.DimenRes
import com.cydelor.base.LayoutRes
import com.cydelor.base.R
import com.cydelor.base.StringRes
import com.cydelor.base.StyleRes
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.view.TipDialog
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import kotlinx.coroutines.*
import billing.BillingBlockManager
import databinding.SubscribeDelayUnlockBinding
import app.analytics.AnalyticsTracker
import com.cydelor.common.utils.ToastUtils as ToastUtil

class SubscribeDelayUnlockDialog(context: Context) : Dialog(context, StyleRes.FullScreenDialog), View.OnClickListener {
    private val tag = "SubscribeDelayUnlock"
    /**
     * Inflated from the Dialog's own layoutInflater, so the views exist before setContentView runs
     * in init.
     */
    private val binding = SubscribeDelayUnlockBinding.inflate(layoutInflater)
    var listener: DelayUnlockListener? = null

    /**
     * Main-dispatcher scope that moves billing callbacks onto the UI thread; it is cancelled in
     * dismiss(), after which launches in it no longer run.
     */
    private val scope = MainScope()

    /**
     * True only when setting getSubscribeType(0) equals 2; it decides whether the yearly price
     * gets the trial explanation appended.
     */
    private val isYearlyFreeTrial by lazy {
        AppSettings2.settings.getSubscribeType(0) == 2
    }
    /**
     * Product id compared against each queried productId in updateProductPrice to find the price
     * to show.
     */
    private val yearlySku by lazy {
        if (isYearlyFreeTrial) {
            "premium_yearly"
        } else {
            "premium_yearly"
        }
    }

    private var tipDialog: TipDialog? = null

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(binding.root)

        // Matching width and height stretch the window over the whole screen, so the translucent
        // background drawable dims everything behind the content.
        window?.let {
            // dialog style
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.setAttributes(lp)

            it.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3141414")))
        }

        binding.ivClose.setOnClickListener(this)
        binding.tvRestore.setOnClickListener(this)
        binding.tvPrivacy.setOnClickListener(this)
        binding.tvTerms.setOnClickListener(this)

        // The back arrow is routed to the same listener callback as the system back key, not to
        // onClose.
        binding.ivBack.setOnClickListener(::onCloseClicked)

        // 设置字体
        binding.tvPrice.typeface =
            if (BaseAppConfig.useDefaultTypeface()) Typeface.DEFAULT else Typeface.DEFAULT_BOLD

        // Placeholder price shown until queryProductInfo delivers a real one; it stays if the
        // query returns nothing.
        binding.tvPrice.text = context.resources.getString(StringRes.yearly_price_default)
        queryProductInfo()
    }

    private fun onCloseClicked(view: View) {
        listener?.onBackPressed()
    }

    /**
     * Appends a second line with the trial and cancel tips and shrinks only that part; e.g.
     * content of length 4 and a config of length 20 give a 24-character string with the size span
     * on 4..24.
     */
    private fun buildPriceSpan(content: String): SpannableString {
        val trialTip = context.resources.getString(StringRes.trial_tip_first)
        val cancelTip = context.resources.getString(StringRes.trial_tip_second)
        // Chinese country codes get a full-width comma between the two tips, all others a Latin
        // comma and space.
        val config = "\n$trialTip" + (if (CountryCodeManager.getInstance(context)!!.getCountryCode().orEmpty().contains("zh")) "，" else ", ") + cancelTip

        val freeDescContent = SpannableString(content + config)
        val freeContentLength = content.length
        val dayLength = config.length
        freeDescContent.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelSize(DimenRes.trial_text_size)), freeContentLength, freeContentLength + dayLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return freeDescContent
    }

    private fun dismissTipDialog() {
        tipDialog?.dismiss()
    }

    private fun openWebPage(title: String, url: String) {
        val navIntent = ArouterHelper.getRouter().build("/other/web").withString("text", title).withString("http", url)
        ownerActivity?.let {
            ActivityRouter.navigateWithOptions(navIntent, it)
        }
    }

    /**
     * Two-step query: queryProducts loads the subscription block, and only on success is
     * queryProductList read. Failure logs and shows the retry tip.
     */
    private fun queryProductInfo() {
        BillingBlockManager.getInstance().queryProducts(BillingBlockKey.KEY_SUBSCRIBE, context.applicationContext, {
            BillingBlockManager.getInstance().queryProductList(BillingBlockKey.KEY_SUBSCRIBE
            ) { productInfoList ->
                scope.launch {
                    updateProductPrice(productInfoList)
                }
            }
        }, {
            Log.d(tag, "updateProductPrice:query  Failed")
            scope.launch {
                showTipDialog()
            }
        })
    }

    /**
     * A null purchase list is treated as empty, which ends in the restore-failed toast.
     */
    private fun restorePurchases() {
        BillingBlockManager.getInstance().queryPurchases(
            BillingBlockKey.KEY_SUBSCRIBE
        ) { purchaseInfoList: List<PurchaseInfo>? ->
            val purchaseInfos = purchaseInfoList ?: ArrayList()
            scope.launch {
                var hasPurchase = false
                var hasWaterMarkPurchase = false
                if (purchaseInfos.isNotEmpty()) {
                    for (info in purchaseInfos) {
                        // Only purchases in the PURCHASED state count; pending or missing
                        // purchases are skipped.
                        val purchased = info.purchase != null && info.purchase!!.purchaseState == Purchase.PurchaseState.PURCHASED

                        if (purchased) {
                            // With the watermark feature off, any purchased product counts as a
                            // subscription, even a watermark product.
                            if (!BaseAppConfig.isWatermarkEnabled()) {
                                hasPurchase = true
                                continue
                            }
                            val productId = info.productId
                            if (productId != "remove_watermark_year" && productId != "remove_watermark") {
                                hasPurchase = true
                            } else {
                                // 去水印单买
                                hasWaterMarkPurchase = true
                            }
                        }
                    }
                }
                // The watermark switch is written only when a watermark purchase exists, and it
                // takes hasPurchase. E.g. only "remove_watermark" owned: switch false, VIP false,
                // yet the success toast and onConfirm still follow.
                if (hasWaterMarkPurchase) {
                    AppSettings.getInstance().setWatermarkSwitch(AppContextHolder.getAppContext(), hasPurchase)
                }
                VipManager.setVip(hasPurchase)
                if (hasPurchase || hasWaterMarkPurchase) {
                    ToastUtil.show(context.applicationContext, context.getString(StringRes.restore_success))
                    listener?.onConfirm()
                } else {
                    ToastUtil.show(context.applicationContext, context.getString(StringRes.restore_failed))
                }
            }
        }
    }

    /**
     * The local copy shadows the field so the smart cast works; the TipDialog is built and its
     * buttons wired only once, then reused.
     */
    private fun showTipDialog() {
        var tipDialog = tipDialog
        if (tipDialog == null) {
            tipDialog = TipDialog(context)
            tipDialog.setContentView(LayoutRes.dialog_tip)
            tipDialog.setCanceledOnTouchOutside(true)

            val text = tipDialog.findViewById<TextView>(R.id.tv_content)
            text.textSize = 16f
            val mClose: TextView = tipDialog.findViewById<TextView>(R.id.tv_close)
            val mOk: TextView = tipDialog.findViewById<TextView>(R.id.tv_ok)
            mClose.setOnClickListener(::onTipConfirmClicked)
            mOk.setOnClickListener(::onTipRetryClicked)
        }
        this.tipDialog = tipDialog
        // After dismiss() has cancelled the scope, the tip is cached but not shown.
        if (!scope.isActive) {
            return
        }
        // A tip already on screen is dismissed and shown again rather than stacked.
        tipDialog.let {
            if (it.isShowing) {
                it.dismiss()
            }
            it.show()
        }
    }

    /**
     * Closing the tip reports onConfirm, the same callback a successful restore uses.
     */
    private fun onTipConfirmClicked(view: View) {
        dismissTipDialog()
        listener?.onConfirm()
    }

    /**
     * Retry reruns the whole two-step query, which can reopen this tip on another failure.
     */
    private fun onTipRetryClicked(view: View) {
        dismissTipDialog()
        queryProductInfo()
    }

    /**
     * An empty or null list is counted as a price error; otherwise only the entry whose id equals
     * yearlySku changes tvPrice, and if none matches the placeholder stays.
     */
    private fun updateProductPrice(productInfoList: List<ProductInfo>?) {
        Log.d(tag, "updateProductPrice:$productInfoList")
        if (productInfoList == null || productInfoList.isEmpty()) {
            AnalyticsTracker.onEvent("IAP_price_error")
            scope.launch { showTipDialog() }
        } else {
            val formater = BidiFormatter.getInstance()
            for (subsInfo in productInfoList) {
                val productId = subsInfo.productId
                // unicodeWrap keeps the price readable when its text direction differs from the
                // surrounding text.
                val priceStr = formater.unicodeWrap(subsInfo.price)
                if (productId == yearlySku) {
                    val yearly = context.resources.getString(StringRes.yearly_price_format)
                    val configPrice = String.format(yearly, priceStr)
                    // 年订阅免费试用时追加说明
                    binding.tvPrice.text = if (isYearlyFreeTrial) buildPriceSpan(configPrice) else configPrice
                }
            }
        }
    }

    override fun dismiss() {
        // The scope is cancelled first so billing callbacks arriving later cannot launch UI
        // updates on a dismissed dialog.
        scope.cancel()
        try {
            super.dismiss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * super is not called, so the system back key neither cancels nor dismisses the dialog; it
     * only notifies the listener.
     */
    override fun onBackPressed() {
        listener?.onBackPressed()
    }

    override fun onClick(v: View) {
        // Clicks go on only when DoubleClickUtils.isFastClick() returns true; any other click is
        // dropped before dispatch.
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.tv_restore -> {
                restorePurchases()
            }
            R.id.tv_privacy -> {
                val title = context.resources.getString(StringRes.privacy_policy)
                openWebPage(title, "https://res.example/aboutus/policy/policy.html")
            }
            R.id.tv_terms -> {
                val title = context.resources.getString(StringRes.terms_of_service)
                openWebPage(title, "https://res.example/aboutus/service/service.html")

            }
            R.id.iv_close -> {
                listener?.onClose()
            }
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Callbacks through which the dialog reports restore or tip outcomes, the close icon, and back
     * navigation to its owner.
     */
    interface DelayUnlockListener {
        fun onConfirm()
        fun onClose()
        fun onBackPressed()
    }
}
