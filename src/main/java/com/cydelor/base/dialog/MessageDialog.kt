/*
 * Bottom-anchored, full-window message dialog with an optional icon, two buttons and an optional
 * banner ad. The companion showDialog builds, configures and shows it for a live activity. The ad
 * scene may be null or empty, and then every ad call is skipped. dismiss releases the scenes
 * without reloading them. Button taps notify the listener before dismissing, so onPositive or
 * onNegative come before onDismiss.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.cydelor.base.AppSettings2
import com.cydelor.base.R
import ads.AdManager
import ads.BannerAdListener
import databinding.MessageBinding

class MessageDialog(
    context: Context,
    private val adScene: String?,
    private val backupScene: String?
) : Dialog(context, R.style.DialogTheme) {

    companion object {
        fun showDialog(
            activity: FragmentActivity,
            adScene: String?,
            backupScene: String?,
            message: CharSequence?,
            iconRes: Int?,
            listener: MessageDialogListener?
        ): MessageDialog? {
            // Returns null instead of showing on a finishing or destroyed activity, so callers
            // must handle a null result.
            if (activity.isFinishing || activity.isDestroyed) {
                return null
            }

            // setMessage and setIcon return the same instance, which is what allows this chain.
            val dialog = MessageDialog(activity, adScene, backupScene)
                .setMessage(message)
                .setIcon(iconRes)
            dialog.listener = listener
            dialog.show()
            return dialog
        }
    }

    private val binding: MessageBinding = MessageBinding.inflate(layoutInflater)
    private var adListener: BannerAdListener? = null

    var listener: MessageDialogListener? = null

    init {
        setContentView(binding.root)
        setCancelable(true)      // Respond to system`s "Back" key
        setCanceledOnTouchOutside(false)

        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimation)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }

        // This runs in the constructor, so it sizes whatever drawable the layout puts in
        // ivBuildName. setIcon changes ivIcon, not this view.
        applyIconSize()

        binding.btnPositive.setOnClickListener(this::onPositiveClick)
        binding.btnNegative.setOnClickListener(this::onNegativeClick)

        adListener = object : BannerAdListener {

            override fun onAdLoaded() {

            }

            override fun onAdFailedToLoad() {

            }

            override fun onAdOpened() {

            }

            override fun onAdClosed() {

            }

            override fun isAdVisible(): Boolean {
                return isShowing
            }

            override fun onAdDestroyed() {

            }
        }
    }

    private fun onPositiveClick(v: View) {
        listener?.onPositive()
        dismiss()
    }

    private fun onNegativeClick(v: View) {
        listener?.onNegative()
        dismiss()
    }

    /**
     * Scales the header image to the fixed dialog_build_name_height while keeping its aspect
     * ratio. Example: a 300×100 drawable with a 48 px height gets width 300*48/100 = 144, with
     * integer division truncating. It returns early when there is no drawable or the intrinsic
     * height is not positive, which also avoids dividing by zero.
     */
    private fun applyIconSize() {
        val iconView = binding.layoutHeader.ivBuildName
        val defaultHeight = context.resources.getDimensionPixelSize(R.dimen.dialog_build_name_height)
        val drawable = iconView.drawable ?: return
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        if (h <= 0) return
        val targetWidth = w * defaultHeight / h
        val layoutParams = iconView.layoutParams
        layoutParams.width = targetWidth
        layoutParams.height = defaultHeight
        iconView.layoutParams = layoutParams
    }

    override fun show() {
        super.show()
        window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        // An ad is shown only when a scene is given, ads are not disabled and AdManager reports
        // that scene ready. The backup scene is passed through as is.
        if (!adScene.isNullOrEmpty() && !AppSettings2.settings.isAdDisabled(false)) {
            if (AdManager.isAdReady(adScene)) {
                AdManager.showAd(adScene, adListener, binding.bannerContainer, backupScene)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()

        // Release uses the same conditions as show, and unlike AdDialog nothing is reloaded
        // afterwards.
        if (!adScene.isNullOrEmpty() && !AppSettings2.settings.isAdDisabled(false)) {
            AdManager.releaseAd(adScene)
            if (!TextUtils.isEmpty(backupScene)) {
                AdManager.releaseAd(backupScene!!)
            }
        }

        // The ad listener is dropped and the container emptied after release, then onDismiss fires
        // last.
        adListener = null
        binding.bannerContainer.removeAllViews()

        listener?.onDismiss()
    }

    /**
     * Null and 0 both mean no icon and keep the layout's image. Any other value replaces it.
     */
    fun setIcon(iconRes: Int?): MessageDialog {
        var res = iconRes
        if (res == null) {
            res = 0
        }
        if (res != 0) {
            binding.ivIcon.setImageResource(res)
        }
        return this
    }

    /**
     * A null or empty message leaves the layout's text unchanged.
     */
    fun setMessage(message: CharSequence?): MessageDialog {
        if (!message.isNullOrEmpty()) {
            binding.tvMessage.text = message
        }
        return this
    }

    interface MessageDialogListener {
        fun onNegative()

        fun onPositive()

        fun onDismiss()
    }
}
