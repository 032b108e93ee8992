/*
 * Shows the second onboarding screen: a guide video with a cover image, a title and a next button,
 * plus either a banner area with a guide image or a full-screen ad view, chosen by an A/B setting.
 * onCreate picks channel-specific image and video resources and the display mode. onResume
 * restarts playback and schedules the banner load. Leaving by button, horizontal fling, back or
 * finish goes through releaseAds, which sets the leaving flag that both the banner listener and
 * the delayed load check. dispatchTouchEvent routes touches through a GestureDetector so that
 * flings navigate forward or back.
 */
package com.cydelor.home.guide

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import ads.AdManager
import ads.BannerAdListener
import app.analytics.AnalyticsTracker
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.AnimConstants
import com.cydelor.home.DimenRes
import com.cydelor.home.GuideImageRes
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideLocaleRes
import com.cydelor.plutussdk.Plutus
import databinding.ActivitySplashGuide2Binding
import player.GuideVideoPlayer
import java.util.Locale

class SplashGuide2Activity : BaseEditActivity(), GestureDetector.OnGestureListener {

    private val logTag: String = "SplashGuide2Activity"
    /**
     * True from releaseAds until the next onResume. While it is set, the banner listener refuses
     * to show and the delayed banner load is skipped.
     */
    private var leaving = false
    private val topBannerPlayer: GuideVideoPlayer by lazy { GuideVideoPlayer(this) }
    private val binding: ActivitySplashGuide2Binding by lazy {
        ActivitySplashGuide2Binding.inflate(layoutInflater)
    }

    private var eventObserver: Observer<String>? = null
    private var isFullScreenAd = false
    private var gestureDetector: GestureDetector? = null
    private var guideImageRes: Int = 0
    private var videoResId: Int = 0
    private var showAds = true

    /**
     * canShowAd reads leaving, so a banner that arrives after the user has started leaving is not
     * shown.
     */
    private val guideBannerAdListener: BannerAdListener = object : BannerAdListener {
        override fun canShowAd(): Boolean {
            return !leaving
        }

        override fun onAdClicked() {}
        override fun onAdShowFailed() {
            LogUtil.log(logTag, "onAdShowFailed")
        }
        override fun onAdClosed() {}
        override fun onBannerAdLoaded() {
            LogUtil.log(logTag, "onBannerAdLoaded")
        }
        override fun onAdImpression() {}
    }

    /**
     * Nullable so releaseAds can drop the listener before the banners are destroyed; onResume puts
     * it back.
     */
    private var bannerAdListener: BannerAdListener? = guideBannerAdListener

    /**
     * Scales the guide image to a fixed pixel height while keeping the drawable's aspect ratio.
     * For example, a 300x600 drawable with a 400 px target becomes 200x400. A missing drawable or
     * a non-positive intrinsic height leaves the layout unchanged, which also avoids dividing by
     * zero.
     */
    private fun fitGuideImage() {
        binding.layoutGuideImage.visibility = View.VISIBLE
        val imgGuide = binding.layoutGuideImage.findViewById<ImageView>(GuideIds.ivGuide)
        val imgGuideTargetHeight = resources.getDimensionPixelSize(DimenRes.guideImageHeight)
        val imgGuideDrawable = imgGuide.drawable
        imgGuideDrawable?.let {
            val width: Int = it.intrinsicWidth
            val height: Int = it.intrinsicHeight
            if (height > 0) {
                val imgGuideTargetWidth = width * imgGuideTargetHeight / height
                imgGuide.layoutParams.apply {
                    this.width = imgGuideTargetWidth
                    this.height = imgGuideTargetHeight
                    imgGuide.layoutParams = this
                }
            }
        }
    }

    /**
     * Does nothing in full-screen mode or while unit "98" is already showing, so repeated resumes
     * do not stack banners. When ads are allowed, it shows "98" in the banner container and
     * preloads "113" only if that unit is not ready yet.
     */
    private fun loadBannerAd() {
        if (isFullScreenAd) return
        if (Plutus.Plutus2.getInstance().getAdUnit("98").isShowing()) {
            LogUtil.log(logTag, "setBannerAd:isShowing")
            return
        }
        if (AdManager.isAdEnabled("98") && showAds) {
            AdManager.showBannerAd("98", bannerAdListener, binding.bannerContainer, "112")
        }
        if (AdManager.isAdEnabled("113") && showAds) {
            if (!AdManager.isAdReady("113")) {
                AdManager.loadAd("113", null)
            }
        }
    }

    private fun startIntroAnimation() {
        PressEffectUtil.addPressEffect(binding.btnNext, 1f)
        GradientTextUtil.setGradient(binding.tvTitle, AnimConstants.gradientStart, AnimConstants.gradientEnd)
    }

    /**
     * The two modes are exclusive: full-screen mode hides the banner and guide image and starts
     * the ad view, and the other mode hides the ad view.
     */
    private fun updateContentVisibility() {
        if (isFullScreenAd) {
            binding.bannerContainer.visibility = View.GONE
            binding.layoutGuideImage.visibility = View.GONE
            binding.fullScreenAdView.visibility = View.VISIBLE
            binding.fullScreenAdView.play()
        } else {
            binding.fullScreenAdView.visibility = View.GONE
            binding.bannerContainer.visibility = View.VISIBLE
            binding.layoutGuideImage.visibility = View.VISIBLE
        }
    }

    /**
     * Can run several times (button, fling, back, finish). leaving is set first so that any
     * pending banner callback or delayed load is refused. For users without ads, it stops playback
     * and returns before touching the banner ads.
     */
    private fun releaseAds() {
        leaving = true
        topBannerPlayer.stop()
        if (isFullScreenAd) {
            binding.fullScreenAdView.stop()
        }
        if (!showAds) return
        bannerAdListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.destroyAd("98")
        AdManager.destroyAd("112")
    }

    /**
     * Every event reaches the gesture detector before normal dispatch, so flings are seen even
     * over child views. Move events are consumed here and never reach the children.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        LogUtil.log(logTag, "dispatchTouchEvent:${event.action}")

        gestureDetector?.onTouchEvent(event)

        if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        }

        return super.dispatchTouchEvent(event)
    }

    override fun finish() {
        super.finish()
        releaseAds()
        LogUtil.log(logTag, "finish")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LogUtil.log(logTag, "onBackPressed")
        releaseAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        LogUtil.log(logTag, "onCreate")

        // Publishes this instance in a shared static field. onDestroy clears it only if it still
        // points here, so a newer instance is not unregistered.
        Const.splashguide2 = this

        val appSettings = AppSettings2.Companion
        // The channel name is uppercased before comparison, so "in" and "IN" both select the IN
        // cover image and video.
        val isIndia = appSettings.getChannelName(this).uppercase(Locale.ROOT) == "IN"
        if (isIndia) {
            guideImageRes = GuideImageRes.guideCoverIn
            videoResId = GuideLocaleRes.guideVideoIn
        } else {
            guideImageRes = GuideImageRes.guideCover
            videoResId = GuideLocaleRes.guideVideo
        }
        binding.ivVideoCover.setImageResource(guideImageRes)

        gestureDetector = GestureDetector(this, this)

        // VIP or debug users get no ads. The A/B flag is read once here and fixes the layout mode
        // for this instance.
        showAds = !appSettings.isVipOrDebug(false)
        isFullScreenAd = appSettings.isSplashGuideAdAbTest()

        updateContentVisibility()

        // Init top guide
        topBannerPlayer.play(binding.videoGuide, "android.resource://${packageName}/${videoResId}", 0f) {
            binding.ivVideoCover.visibility = View.GONE
        }

        // click get start, go to guide_3 or the full-screen native ad
        binding.btnNext.setOnClickListener {
            // The flags are read again at click time rather than taken from the fields, and ads
            // are released before navigating.
            val targetUrl = if (appSettings.isSplashGuideAdAbTest() && !appSettings.isVipOrDebug(false)) "/home/fullscreennativead" else "/home/splashguide3"
            releaseAds()
            ArouterHelper.getInstance().build(targetUrl)
                    .withString("open_from", "splash")
                    .navigateWithOptions(this, false)
        }

        startIntroAnimation()

        // event observer
        eventObserver = Observer<String> { value ->
            LogUtil.log(logTag, "event_key:$value")
            finish()
        }


        // Only banner mode shows the guide image, so it is sized only in that case.
        if (!isFullScreenAd) {
            fitGuideImage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Const.splashguide2 === this) {
            Const.splashguide2 = null
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
    ): Boolean {

        // If e1 is null, nothing happens. Only the signed horizontal travel e2.x - e1.x decides,
        // and velocity is ignored. Ending 150 px left of the start gives -150 and moves forward.
        // Ending 150 px to the right goes back to the first guide. Travel within 100 px returns
        // false.
        e1?.let {
            val absX = e2.x - it.x

            when {
                absX < -100 -> {  // next guide, go to guide_3
                    releaseAds()
                    val appSettings = AppSettings2.Companion
                    val targetUrl = if (appSettings.isSplashGuideAdAbTest() && !appSettings.isVipOrDebug(false)) "/home/fullscreennativead" else "/home/splashguide3"
                    ArouterHelper.getInstance().build(targetUrl)
                            .withString("open_from", "splash")
                            .navigateWithOptions(this, false)
                    return true
                }

                absX > 100 -> { // jump to guide_first
                    releaseAds()
                    val appSettings = AppSettings2.Companion
                    val targetUrl = if (appSettings.isSplashGuideAdAbTest() && !appSettings.isVipOrDebug(false)) "/home/fullscreennativeadfirst" else "/home/splashguide1"
                    ArouterHelper.getInstance().build(targetUrl)
                            .withString("open_from", "splash")
                            .navigateWithOptions(this, true, true)
                    return true
                }

                else -> return false
            }
        }

        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    /**
     * Undoes releaseAds so the screen works again after returning to it. It restarts the video and
     * makes the texts and button fully opaque. The banner load is queued for 500 ms later and runs
     * only if the user has not started leaving by then.
     */
    override fun onResume() {
        super.onResume()
        leaving = false
        bannerAdListener = guideBannerAdListener
        if (isFullScreenAd) {
            binding.fullScreenAdView.visibility = View.VISIBLE
            binding.fullScreenAdView.play()
        }
        // The URI addresses the video by resource id inside this app's package; the callback hides
        // the cover image when the player invokes it.
        topBannerPlayer.play(binding.videoGuide, "android.resource://${packageName}/${videoResId}", 0f) {
            binding.ivVideoCover.visibility = View.GONE
        }
        binding.tvTitle.alpha = 1f
        binding.tvSubtitle.alpha = 1f
        binding.btnNext.alpha = 1f
        binding.root.postDelayed(Runnable {
            if (!leaving) {
                loadBannerAd()
            }
        }, 500)
        // Fires on every resume, not only on first creation.
        AnalyticsTracker.onEvent("guide_second_show")
    }

    /**
     * Scroll, single tap, show-press and long-press are left unhandled; onFling is the only
     * gesture callback that acts.
     */
    override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
    ): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }
}
