/*
 * A full-screen, non-cancelable confirm/cancel dialog that reports button presses and every
 * dismiss to an optional Listener. For non-VIP users it also shows ad slot "27" in its container
 * when shown and closes or reloads ad slots on each dismiss. A button press calls dismiss() first,
 * so the listener gets onDismiss before onCancel or onConfirm. The listener should be set before
 * show(), because the ad's canShow check reads it.
 */
package com.cydelor.home.main.view

import ads.AdManager
import ads.BannerAdListener
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.cydelor.base.AppSettings2
import com.cydelor.home.DialogStyles
import databinding.PromptDialogBinding

class PromptDialog(context: Context) : Dialog(context, DialogStyles.fullScreenDialog) {

    private val binding = PromptDialogBinding.inflate(layoutInflater)

    private val appContext: Context = context.applicationContext

    /**
     * Every callback is safe-called, so without a listener the buttons only dismiss.
     */
    private var listener: Listener? = null

    /**
     * Passed to AdManager.show; canShow is the only callback here with logic.
     */
    private val adCallback = object : BannerAdListener {
        override fun onAdLoaded() {
        }
        override fun onAdShown() {
        }
        override fun onAdClicked() {
        }
        override fun onAdClosed() {
        }
        override fun canShow(): Boolean {
            // Needs a listener to be set. The ad may show only while the dialog is visible and
            // canShowAd returns true.
            return listener?.canShowAd() == true && isShowing
        }

        override fun onAdFailed() {
        }
    }

    init {
        setContentView(binding.root)
        // The back key and outside taps do not close the dialog, so it closes only through the
        // buttons or a direct dismiss().
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        binding.btnCancel.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }

        binding.btnConfirm.setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
    }

    override fun dismiss() {
        // Runs on every dismissal, including those from the buttons, so the ad close/load calls
        // below repeat each time.
        super.dismiss()
        listener?.onDismiss()
        // For non-VIP users, every dismiss closes and then reloads slot 27, loads 42, and closes
        // and then reloads 110.
        if (!AppSettings2.isVip(false)) {
            val adManager = AdManager
            adManager.close("27")
            adManager.load("27", null)
            adManager.load("42", null)
            adManager.close("110")
            adManager.load("110", null)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        // The full-screen flag and sticky immersive flags are applied after super.show(). Sticky
        // immersive means bars swiped into view hide again.
        super.show()

        window?.run {
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            with(decorView) {
                systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                        )
            }
        }

        if (!AppSettings2.isVip(false)) {
            val adManager = AdManager
            // The slot is shown only if AdManager reports it ready, with binding.container and
            // "110" passed along. isShowing is already true here, since super.show() has run.
            if (adManager.isReady("27")) {
                adManager.show("27",
                    adCallback, binding.container, "110")
            }
        }
    }

    /**
     * The caller implements this. canShowAd is queried through the ad callback whenever the ad
     * asks canShow.
     */
    interface Listener {
        fun onCancel()
        fun onConfirm()
        fun onDismiss()
        fun canShowAd(): Boolean
    }

    companion object
}
