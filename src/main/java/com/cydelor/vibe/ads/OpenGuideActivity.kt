/*
 * Drives a full-screen guide screen shown at launch. On create it shows one of three content
 * variants, avoiding the one stored last time. A loading animation and a fallback image cover the
 * content until a native ad for scene "3" shows or fails, or a 5-second timer runs out, whichever
 * comes first. After 1 second the native ad is shown if it has loaded. A banner is requested on
 * every resume unless the user is ad-free, and the banner listener refuses to show while the
 * screen is paused. Both finish and onDestroy release the listeners, the timer job and pending
 * handler callbacks.
 */
package com.cydelor.vibe.ads

import ads.AdListener
import ads.AdManager
import ads.BannerAdListener
import app.analytics.AnalyticsTracker as FirebaseEventUtil
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.LaunchHelper
import com.cydelor.base.util.ActivityUtil
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.channel.NativeAdConfig
import instagramstory.maker.playvo.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class OpenGuideActivity : BaseEditActivity() {

    companion object {
        private val sceneIdKey = "sceneId"
    }

    /**
     * Used to show the native ad and to clear its listener in onDestroy.
     */
    private val sceneId = "3"
    /**
     * Used for the banner availability check, for loading the banner and for destroying it.
     */
    private val adPlacementId = "137"
    private val bannerPlacementId = "138"
    /**
     * True from onPause until the next onResume, and again during onDestroy. canShowAd reads it.
     */
    private var paused = false
    private var placeholderView: View? = null
    private var contentIndexes = listOf(0, 1, 2)
    /**
     * Set once in onCreate from the ad-free setting and checked before every banner load.
     */
    private var adEnabled = true
    private lateinit var lottieView: LottieAnimationView
    private lateinit var rootView: ConstraintLayout
    private lateinit var fallbackImage: ConstraintLayout
    private var delayJob: Job? = null

    /**
     * Nullable so that releaseResources can drop the reference to this listener.
     */
    private var adListener: AdListener? = object : AdListener {
        override fun onAdClicked() {}

        // Marks the open ad as shown in LaunchHelper, then swaps the loading views for the guide
        // content.
        override fun onAdShow() {
            LogUtil.debug("OpenGuide", "onAdShow")
            LaunchHelper.getInstance()?.isOpenAdShow = true
            updateAdViewVisibility(false)
            FirebaseEventUtil.logOpenAdShow()
        }

        // A failure also reveals the content, so the screen never stays on the loading view.
        override fun onAdShowFailed() {
            LogUtil.debug("OpenGuide", "onAdShowFailed")
            updateAdViewVisibility(false)
        }

        override fun onAdClosed() {}
    }

    private var bannerListener: BannerAdListener? = object : BannerAdListener {
        override fun canShowAd(): Boolean {
            return !paused
        }

        override fun onAdClicked() {}

        override fun onAdShow() {
        }

        override fun onAdShowFailed() {
            LogUtil.debug("OpenGuideActivity", "onBannerAdShowFailed")
        }

        override fun onAdClosed() {}

        override fun onAdLoaded() {
            LogUtil.debug("OpenGuideActivity", "onBannerAdLoaded")
        }
    }


    /**
     * Scales the fallback app icon to match the height of the placeholder/logo.
     */
    private fun scaleFallbackAppIcon() {
        // The fallback layout starts hidden; it is revealed here before the icon is sized.
        findViewById<View>(R.id.layout_ad_fallback_open_ad).visibility=View.VISIBLE
        val iconView = findViewById<ImageView>(R.id.iv_guide_app_icon)
        // Match the height of the placeholder logo
        val targetHeight = resources.getDimensionPixelSize(R.dimen.splash_ad_placeholder_logo_height)

        iconView.drawable?.let { drawable ->
            val intrinsicWidth = drawable.intrinsicWidth
            val intrinsicHeight = drawable.intrinsicHeight

            // Skips the resize when the drawable has zero height, which would divide by zero, and
            // does nothing when there is no drawable.
            if (intrinsicHeight > 0) {
                // Multiplying before dividing keeps integer precision. For example, a 200×100
                // drawable with a 48 px target becomes 96×48.
                val scaledWidth = intrinsicWidth * targetHeight / intrinsicHeight
                iconView.layoutParams = iconView.layoutParams.apply {
                    width = scaledWidth
                    height = targetHeight
                }
            }
        }
    }

    private fun initViews() {
        // Binds the content before the views are cached below. The content stays hidden until
        // updateAdViewVisibility(false) runs.
        pickRandomContent()
        scaleFallbackAppIcon()
        findViewById<View>(R.id.cl_continue).setOnClickListener {
            FirebaseEventUtil.logEvent("guide_second_open_click")
            // finish() also calls releaseResources.
            finish()
        }
        lottieView = findViewById(R.id.loading_video_view)
        rootView = findViewById(R.id.open_guide_content)
        fallbackImage = findViewById(R.id.iv_open_guide_ad_fallback)
        // Must come after the three lateinit fields are assigned; updateAdViewVisibility reads
        // them and would throw UninitializedPropertyAccessException otherwise.
        updateAdViewVisibility(true)
    }

    private fun loadBannerAd() {
        if (!adEnabled) {
            return
        }
        if (AdManager.isBannerAvailable(adPlacementId)) {
            val bannerContainer = findViewById<ViewGroup>(R.id.banner_container)
            AdManager.loadBanner(
                adPlacementId,
                bannerListener,
                bannerContainer,
                bannerPlacementId
            )
        }
    }

    private fun pickRandomContent() {
        val settings = AppSettings2
        // pick the history random value as exception
        val lastContent = settings.getOpenGuideContentIndex(-1)

        // filter the exception and pick a random value
        val filtered = contentIndexes.filterNot { it == lastContent }
        // At most one of three distinct values is removed, so the list is never empty and random()
        // cannot throw. For example, a last value of 1 leaves [0, 2].
        val currentContent = filtered.random()

        // Stored before binding, so the next launch excludes this variant.
        settings.setOpenGuideContentIndex(currentContent)
        bindContent(currentContent)
        val btnContinue = findViewById<ConstraintLayout>(R.id.cl_continue)
        val tvContinue = findViewById<TextView>(R.id.tv_continue)
        PressEffectUtil.applyPressEffect(btnContinue, 1f)
        GradientTextUtil.setGradientColor(tvContinue, R.color.gradient_start, R.color.gradient_end)
    }

    /**
     * Passes the ad SDK its button gradient, a 26 corner radius, icon and text colour under string
     * keys, with sound on.
     */
    private fun showNativeAd() {
        val config = NativeAdConfig()
        config.setMuted(false)
        config.putIntArray(
            "ActionViewClr",
            intArrayOf(
                resources.getColor(R.color.gradient_start),
                resources.getColor(R.color.gradient_end)
            )
        )
        config.putFloat("ActionViewRadius", 26f)
        config.putInt("NativeAdIcon", R.drawable.icon_mrec_ads)
        config.putInt("ActionViewTextClr", resources.getColor(R.color.dialog_confirm_text))

        AdManager.showNative(sceneId, config, adListener)
        // Both outcomes of the 1-second check reset this flag: here after showing, and in the else
        // branch in onCreate.
        OpenAdManager.background = false
    }

    private fun bindContent(index: Int) {
        val ivPreview = findViewById<ImageView>(R.id.iv_preview)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        // Any index outside 0..2 leaves the layout's default image and text.
        when (index) {
            0 -> {
                ivPreview.setImageResource(R.drawable.ic_open_guid_content_1)
                tvTitle.setText(R.string.str_hug_make_video)
                tvContent.setText(R.string.str_open_guide_content_text1)
            }

            1 -> {
                ivPreview.setImageResource(R.drawable.ic_open_guid_content_2)
                tvTitle.setText(R.string.str_hug_image_to_video)
                tvContent.setText(R.string.str_open_guide_content_text2)
            }

            2 -> {
                ivPreview.setImageResource(R.drawable.ic_open_guid_content_3)
                tvTitle.setText(R.string.str_open_guide_content_title3)
                tvContent.setText(R.string.str_open_guide_content_text3)
            }
        }
    }

    private fun updateAdViewVisibility(isVisible: Boolean) {
        // Timer and ad callbacks can arrive after the activity becomes invalid; this return keeps
        // them from touching its views.
        if (ActivityUtil.isActivityInvalid(this)) {
            return
        }
        if (isVisible) {
            fallbackImage.visibility = View.VISIBLE
            lottieView.visibility = View.VISIBLE
            rootView.visibility = View.GONE
        } else {
            fallbackImage.visibility = View.GONE
            lottieView.visibility = View.GONE
            rootView.visibility = View.VISIBLE
        }
    }

    /**
     * Runs from both finish() and onDestroy(), so every step here can run twice with the same
     * result.
     */
    private fun releaseResources() {
        delayJob?.cancel()
        delayJob = null
        bannerListener = null
        adListener = null
        // Drops the pending 1-second ad check so it cannot run after the screen is left.
        mHandler?.removeCallbacksAndMessages(null)
        placeholderView = null
        updateAdViewVisibility(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the window is full-screen from its first
        // layout.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        placeholderView = null
        setContentView(R.layout.activity_open_guide)
        adEnabled = !AppSettings2.isAdFree(false)
        initViews()
        FirebaseEventUtil.logEvent("guide_second_open_show")
        // The one-second delay gives the native ad time to load. If mHandler is null, neither
        // branch runs.
        mHandler?.postDelayed({
            if (AdManager.isLoaded(sceneId)) {
                showNativeAd()
            } else {
                OpenAdManager.background = false
            }
        }, 1000)
        // Show the guide content after 5 seconds even if no ad was shown
        delayJob = lifecycleScope.launch {
            delay(5000)
            // Checks both that the activity is not destroyed and that the coroutine is still
            // active before touching the views.
            if (!this@OpenGuideActivity.isActivityDestroyed && isActive) {
                updateAdViewVisibility(false)
            }
        }
    }

    override fun onDestroy() {
        // Set first so canShowAd refuses any banner during teardown.
        this.paused = true
        // The banner's views are detached from the container before AdManager destroys that
        // banner.
        findViewById<ViewGroup>(R.id.banner_container).removeAllViews()
        AdManager.destroyBanner(adPlacementId)
        releaseResources()
        super.onDestroy()
        // Clears the scene's listener in AdManager after the activity is torn down.
        AdManager.setListener(sceneId, null)
    }

    override fun finish() {
        super.finish()
        releaseResources()
    }

    override fun onPause() {
        super.onPause()
        this.paused = true
    }

    override fun onResume() {
        super.onResume()
        this.paused = false
        // The banner is requested on every resume, so it is loaded again when the user returns to
        // this screen.
        loadBannerAd()
    }
}
