/*
 * Runs the third splash-guide screen, which plays a bundled video picked by channel name and shows
 * one of two layouts. When isSplashGuideAdAbTest is true it shows a single start button; otherwise
 * it shows a next button, a guide image and a banner ad loaded half a second after each resume.
 * Going forward finishes the earlier splash activities kept in Const and opens either the
 * subscription page or the main page. A rightward fling goes back instead. releaseResources is the
 * shared teardown called from both navigation paths, finish and back; it stops the video, cancels
 * the pending banner load and destroys ads only when banners are allowed.
 */
package com.cydelor.home.guide

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import ads.AdManager
import ads.BannerAdListener
import app.analytics.AnalyticsTracker
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.AnimConstants
import com.cydelor.home.DimenRes
import com.cydelor.home.GuideImageRes
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideLocaleRes
import com.cydelor.plutussdk.Plutus
import databinding.ActivitySplashGuide3Binding
import player.GuideVideoPlayer
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity is its own gesture listener, so the detector built in onCreate reports flings back
 * to onFling here.
 */
class SplashGuide3Activity : BaseEditActivity(), GestureDetector.OnGestureListener {

    private val TAG = "SplashGuide3Activity"
    private var gestureDetector: GestureDetector? = null
    private var eventObserver: Observer<String>? = null
    private var imageRes: Int = 0
    private var videoRes: Int = 0
    private var premium: Boolean = false
    /**
     * True from onResume until releaseResources; the banner callback reads it to report whether
     * the page is hidden.
     */
    private var resumed: Boolean = false
    /**
     * False for VIP users; it blocks showing the banner and makes releaseResources skip ad
     * cleanup.
     */
    private var bannerAllowed: Boolean = true
    /**
     * Holds the delayed banner load, so each resume can cancel the previous one before it starts a
     * new one.
     */
    private var bannerJob: Job? = null
    private val topBannerPlayer by lazy { GuideVideoPlayer(this) }

    private val binding: ActivitySplashGuide3Binding by lazy {
        ActivitySplashGuide3Binding.inflate(layoutInflater)
    }

    /**
     * Set to bannerCallback on resume and cleared on teardown; loadBannerAd passes whatever value
     * it holds at that moment.
     */
    private var bannerListener: BannerAdListener? = null
    private val bannerCallback = object : BannerAdListener {
        override fun onBannerAdLoaded() {
            LogUtil.log(TAG, "onBannerAdLoaded")
        }

        override fun onAdShowFailed() {
            LogUtil.log(TAG, "onAdShowFailed")
        }

        override fun isPageHidden(): Boolean = !resumed
        override fun onAdClicked() {}
        override fun onAdClosed() {}
        override fun onAdShown() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        LogUtil.log(TAG, "onCreate")
        // Registers this instance globally; onDestroy clears the reference only if it still points
        // here.
        Const.splashguide3 = this
        eventObserver = Observer {
            LogUtil.log(TAG, "event_key:$it")
            finish()
        }
        val settings = AppSettings2
        // Uppercasing with Locale.ROOT keeps the comparison independent of the device language, so
        // a channel name of "in" becomes "IN" and selects the IN image and video.
        val region = settings.getChannelName(this).uppercase(Locale.ROOT)
        if ("IN" == region) {
            imageRes = GuideImageRes.guideImageIn
            videoRes = GuideLocaleRes.guideVideoIn
        } else {
            imageRes = GuideImageRes.guideImageDefault
            videoRes = GuideLocaleRes.guideVideoDefault
        }
        // The cover view stays visible until the player runs this callback, which then hides it.
        topBannerPlayer.play(binding.videoGuide, "android.resource://$packageName/$videoRes", 0f) {
            binding.videoCover.visibility = View.GONE
        }
        gestureDetector = GestureDetector(this, this)

        bannerAllowed = !settings.isVip(false)
        // When true, updateViewVisibility shows only the start button, and loadBannerAd returns
        // without loading.
        premium = settings.isSplashGuideAdAbTest()
        updateViewVisibility()

        binding.nextButton.setOnClickListener { navigateNext() }
        binding.startButton.setOnClickListener {
            AnalyticsTracker.logEvent("guide_third_start_click")
            navigateNext()
        }
        initAnimations()
        // Image sizing is only needed in the non-premium layout, because only that layout shows
        // the image.
        if (!premium) {
            adjustGuideImageSize()
        }
    }

    /**
     * The detector sees every event first, so flings are detected anywhere. ACTION_MOVE is
     * consumed and never reaches child views, while down and up events still reach the buttons.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        LogUtil.log(TAG, "dispatchTouchEvent:${event.action}")
        gestureDetector?.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Returning true on down lets GestureDetector keep tracking the gesture so it can report a
     * fling.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean = false

    override fun onLongPress(e: MotionEvent) {}

    // A swipe to the right goes back to the previous guide page
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // A fling counts as a back swipe only when it moves right by more than 100 px. For
        // example, e1.x=50 and e2.x=200 gives 150, which goes back. e1 can be null, and then the
        // fling is ignored.
        if (e1 != null && e2.x - e1.x > 100) {
            val settings = AppSettings2
            LogUtil.log(TAG, "isShowSplashGuideDialog" + settings.isShowSplashGuide)
            releaseResources()
            // Goes back to the full-screen native ad page when the A/B flag is set for a non-VIP
            // user, and to the second guide page otherwise.
            val target = if (settings.isSplashGuideAdAbTest() && !settings.isVip(false)) {
                "/home/fullscreennativead"
            } else {
                "/home/splashguide2"
            }
            val postcard = ArouterHelper.getInstance()
                .build(target)
                .withString("open_from", "splash")
            ActivityRouter.navigateWithOptions(postcard, this, true, true)
            return true
        }
        return false
    }

    private fun navigateNext() {
        // Navigation continues only when isFastClick returns true; a false result drops the click.
        if (!DoubleClickUtils.isFastClick()) return
        val settings = AppSettings2
        settings.setShowSplashGuide(false)
        releaseResources()
        // Each earlier splash or ad activity still held in Const is finished and its reference
        // nulled, so none stays behind the destination page.
        if (null != Const.splashguide1) {
            Const.splashguide1?.finish()
            Const.splashguide1 = null
        }
        if (null != Const.splashguide2) {
            Const.splashguide2?.finish()
            Const.splashguide2 = null
        }
        if (null != Const.splashnativead) {
            Const.splashnativead?.finish()
            Const.splashnativead = null
        }

        if (null != Const.splashnativeadFirst) {
            Const.splashnativeadFirst?.finish()
            Const.splashnativeadFirst = null
        }
        // The subscription page opens only when both settings agree. The tracker is told the user
        // came from the splash screen before the page opens.
        if (settings.shouldShowSubscriptionPage() && settings.isIapShow) {
            HomeActivityTracker.setFromSplash(true)
            val postcard = ArouterHelper.getInstance().build("/other/subscribe").withString("open_from", "splash")
            ActivityRouter.navigateWithOptions(postcard, this, false)
        } else {
            val postcard = ArouterHelper.getInstance().build("/home/main").withString("open_from", "splash")
            ActivityRouter.navigateWithOptions(postcard, this, false)
        }
    }

    /**
     * Teardown also runs here, so any path that ends in finish stops the video and ads. After
     * navigateNext this runs a second time.
     */
    override fun finish() {
        super.finish()
        releaseResources()
        LogUtil.log(TAG, "finish")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LogUtil.log(TAG, "onBackPressed")
        releaseResources()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a newer instance that has already registered itself from being
        // cleared by this one's destroy.
        if (Const.splashguide3 === this) Const.splashguide3 = null

    }

    override fun onTouchEvent(event: MotionEvent): Boolean = super.onTouchEvent(event)

    override fun onResume() {
        super.onResume()
        resumed = true
        // Playback starts again on every resume, because releaseResources releases the player when
        // the user leaves.
        topBannerPlayer.play(binding.videoGuide, "android.resource://$packageName/$videoRes", 0f) {
            binding.videoCover.visibility = View.GONE
        }
        binding.titleText.alpha = 1f
        binding.subtitleText.alpha = 1f
        binding.nextButton.alpha = 1f
        AnalyticsTracker.logEvent("guide_third_show")
        bannerListener = bannerCallback
        // Cancelling first leaves at most one delayed banner load pending; the ad is requested 500
        // ms after resume.
        bannerJob?.cancel()
        bannerJob = lifecycleScope.launch {
            delay(500)
            loadBannerAd()
        }
    }

    /**
     * Fixes the height to the dimension resource and scales the width to keep the drawable's
     * aspect ratio. For example, a 300×600 drawable with a target height of 400 gives 300*400/600
     * = 200 px wide, using integer division. A null drawable or zero height leaves the layout
     * unchanged.
     */
    private fun adjustGuideImageSize() {
        binding.guideImageLayout.visibility = View.VISIBLE
        val guideImage = binding.guideImageLayout.findViewById<ImageView>(GuideIds.guideImage)
        val targetHeight = resources.getDimensionPixelSize(DimenRes.guideImageHeight)
        guideImage.drawable?.let {
            val w = it.intrinsicWidth
            val h = it.intrinsicHeight
            if (h > 0) {
                val targetWidth = w * targetHeight / h
                val lp = guideImage.layoutParams
                lp.width = targetWidth
                lp.height = targetHeight
                guideImage.layoutParams = lp
            }
        }
    }

    /**
     * The banner is skipped when premium is set, when ad "99" is already showing, when it is not
     * ready, or when banners are not allowed. A not-ready ad is not retried here.
     */
    private fun loadBannerAd() {
        if (premium) return
        if (Plutus.getInstance().getAd("99").isShowing()) {
            LogUtil.log(TAG, "setBannerAd:isShowing")
            return
        }
        if (AdManager.isAdReady("99")) {
            if (true == bannerAllowed) {
                AdManager.showBanner("99", bannerListener, binding.bannerContainer, "113")
            }
        }
    }

    private fun initAnimations() {
        PressEffectUtil.applyPressEffect(binding.nextButton, 1f)
        PressEffectUtil.applyPressEffect(binding.startButton, 1f)
        GradientTextUtil.applyGradient(binding.titleText, AnimConstants.gradientStart, AnimConstants.gradientEnd)
    }

    /**
     * The two layouts are mutually exclusive; only the non-premium one has a banner container and
     * guide image.
     */
    private fun updateViewVisibility() {
        if (premium) {
            binding.nextButton.visibility = View.GONE
            binding.bannerContainer.visibility = View.GONE
            binding.guideImageLayout.visibility = View.GONE
            binding.startButton.visibility = View.VISIBLE
        } else {
            binding.nextButton.visibility = View.VISIBLE
            binding.startButton.visibility = View.GONE
            binding.bannerContainer.visibility = View.VISIBLE
            binding.guideImageLayout.visibility = View.VISIBLE
        }
    }

    /**
     * resumed is cleared first, so the banner callback reports the page as hidden from then on.
     * When banners are not allowed, the method returns after releasing the video and does not
     * touch the listener, the container or the ads.
     */
    private fun releaseResources() {
        resumed = false
        bannerJob?.cancel()
        topBannerPlayer.release()
        if (!bannerAllowed) return
        bannerListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.destroy("99")
        AdManager.destroy("113")
    }
}
