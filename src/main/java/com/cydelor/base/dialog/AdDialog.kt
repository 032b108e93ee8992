/*
 * Base class for dialogs that host a banner ad in a container each subclass supplies through
 * getContainer. show displays the dialog and then hands that container to AdManager, but only when
 * ads are enabled and the scene's ad is ready. dismiss clears the container and notifies
 * onDismiss. When ads are enabled, it also releases the primary scene and any backup scene and
 * starts loading them again for the next showing.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.cydelor.base.AppSettings2
import com.cydelor.base.R
import ads.AdManager
import ads.BannerAdListener

/**
 * Dialog with ad banner
 */
abstract class AdDialog(
    private val adScene: String,
    context: Context,
    private val backupScene: String?
): Dialog(context, R.style.DialogTheme) {

    var listener: AdDialogListener? = null

    private val adCallback: BannerAdListener = object : BannerAdListener {

        override fun onAdLoaded() {

        }

        override fun onAdFailedToLoad() {

        }

        override fun onAdOpened() {

        }

        override fun onAdClosed() {

        }

        // Reports the banner as visible exactly while the dialog is showing.
        override fun isAdVisible(): Boolean {
            return isShowing
        }

        override fun onAdDestroyed() {

        }
    }

    abstract fun getContainer(): ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        super.show()

        if (!AppSettings2.settings.isAdDisabled(false)) {
            if (AdManager.isAdReady(adScene)) {
                AdManager.showAd(adScene, adCallback, getContainer(), backupScene)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Removing the banner view after closing leaves the container empty for the next show.
        getContainer().removeAllViews()

        listener?.onDismiss()

        if (!AppSettings2.settings.isAdDisabled(false)) {
            AdManager.releaseAd(adScene)
            // The backup scene is released and reloaded only when it is neither null nor empty,
            // which is what the !! relies on.
            if (!TextUtils.isEmpty(backupScene)) {
                AdManager.releaseAd(backupScene!!)
                AdManager.loadAd(backupScene!!, null)
            }
            AdManager.loadAd(adScene, null)
        }
    }

    /**
     * Dialog callback API
     */
    interface AdDialogListener {
        fun onPositive()

        fun onNegative()

        fun onExtra()

        fun onDismiss()
    }
}
