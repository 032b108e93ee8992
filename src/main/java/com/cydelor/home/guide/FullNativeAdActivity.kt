/*
 * Shows a full-screen native ad from slot "139" as one page of a swipeable guide, with a loading
 * spinner in the meantime. Each onResume posts setNativeAd 500 ms later. setNativeAd returns early
 * if the slot is already showing; otherwise it shows the loading views, asks AdManager to render
 * into clAd when the slot is ready, and starts a five-second job that swaps the spinner for the
 * install button. A horizontal fling or the install button calls releaseAd and then routes to
 * "/home/splashguide3" (left swipe or tap) or "/home/splashguide2" (right swipe).
 * Const.splashnativead holds this instance until onDestroy.
 */
package com.cydelor.home.guide

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.AnimConstants
import com.cydelor.plutussdk.Plutus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ads.AdManager
import ads.BannerAdListener
import databinding.FullNativeAdBinding

/**
 * Acts as its own OnGestureListener, so the detector built in onCreate reports flings back to
 * onFling below.
 */
class FullNativeAdActivity : BaseEditActivity(), GestureDetector.OnGestureListener {

    private val tag = "FullNativeAdActivity"
    private val binding: FullNativeAdBinding by lazy {
        FullNativeAdBinding.inflate(layoutInflater)
    }

    private var gestureDetector: GestureDetector? = null

    /**
     * Loading timeout started by setNativeAd. It is kept here so releaseAd can cancel it before it
     * turns the install button visible on a screen being left.
     */
    private var job : Job? = null

    /**
     * Callbacks check isActivityDestroyed before touching views, because the ad can report after
     * the screen is gone. setNativeAd replaces this object with a fresh one, and releaseAd sets it
     * to null.
     */
    private var adListener: BannerAdListener? = object : BannerAdListener {
        override fun shouldShowAd() : Boolean {
            return !isActivityDestroyed()
        }

        override fun onBannerAdLoaded() {
            LogUtil.log(tag, "onBannerAdLoaded")
        }
        override fun onAdShown() {
            if (!isActivityDestroyed()) {
                binding.tvLoading.visibility = View.GONE
                binding.loadingProgressBar.visibility = View.GONE
                binding.tvInstall.visibility = View.GONE
            }
            // The show event is recorded even for a destroyed activity, since it sits outside the
            // check.
            AnalyticsTracker.onEvent("guide_third_ad_show")
        }

        // On failure the install button stays hidden; the five-second job in setNativeAd is what
        // makes it visible.
        override fun onAdShowFailed() {
            LogUtil.log(tag, "onAdShowFailed")
            if (!isActivityDestroyed()) {
                binding.tvLoading.visibility = View.GONE
                binding.loadingProgressBar.visibility = View.GONE
            }
        }

        override fun onAdClosed() {
        }

        override fun onAdClicked() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // The header height is set to the notch-aware status bar height when no default is stored
        // or the measured height differs from it; the !! relies on hostCl having layout params
        // from the inflated layout.
        val statusHeight = getStatusBarHeightNotch()
        val LayoutParams = binding.hostCl.layoutParams
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusHeight != Const.STATUS_HEIGHT_DEFAULT) {
            LayoutParams!!.height = getStatusBarHeightNotch()
        }

        initViews()
        // Published globally; onDestroy clears it only while it still points at this instance, so
        // a newer instance is left in place.
        Const.splashnativead = this

        gestureDetector = GestureDetector(this, this)

        // The ad is released before routing, so its view and timer do not outlive the move to the
        // next guide page.
        binding.tvInstall.setOnClickListener{
            releaseAd()
            ActivityRouter.navigate(ArouterHelper.getInstance().withPath("/home/splashguide3").withString("open_from", "splash"), this, false)
        }
    }

    /**
     * Reached on every resume through showAdDelayed; the isShowing check keeps a repeat resume
     * from putting the spinner back over an ad already on screen.
     */
    private fun setNativeAd(){
        if (Plutus.Companion.getInstance().getAdSlot("139").isShowing()){
            LogUtil.log(tag, "setNativeAd:isShowing")
            return
        }

        LogUtil.log(tag, "setNativeAd")
        binding.tvLoading.visibility = View.VISIBLE
        binding.loadingProgressBar.visibility = View.VISIBLE
        binding.tvInstall.visibility = View.GONE

        // If the slot is not ready, no ad is requested but the timer below still starts, so the
        // spinner shows for five seconds and then the install button appears.
        if (AdManager.isReady("139")) {
            adListener = object : BannerAdListener {

                override fun shouldShowAd() : Boolean {
                    return !isActivityDestroyed()
                }

                override fun onBannerAdLoaded() {
                    LogUtil.log(tag, "onBannerAdLoaded")
                }
                override fun onAdShown() {
                    if (!isActivityDestroyed()) {
                        binding.tvLoading.visibility = View.GONE
                        binding.loadingProgressBar.visibility = View.GONE
                        binding.tvInstall.visibility = View.GONE
                    }
                    AnalyticsTracker.onEvent("guide_third_ad_show")
                }

                override fun onAdShowFailed() {
                    LogUtil.log(tag, "onAdShowFailed")
                    if (!isActivityDestroyed()) {
                        binding.tvLoading.visibility = View.GONE
                        binding.loadingProgressBar.visibility = View.GONE
                    }
                }

                override fun onAdClosed() {
                }

                override fun onAdClicked() {
                }
            }
            // adListener was assigned just above, so the !! holds on this path.
            AdManager.showAd(
                "139",
                adListener!!,
                binding.clAd)
        }

        // Drop the loading state if the ad has not shown within five seconds
        job = lifecycleScope.launch {
            // Example: resume at t=0, setNativeAd at 500 ms, fallback at about 5.5 s unless
            // releaseAd cancels the job first.
            delay(5 * 1000L)
            if (!isActivityDestroyed() && isActive) {
                binding.tvLoading.visibility = View.GONE
                binding.loadingProgressBar.visibility = View.GONE
                binding.tvInstall.visibility = View.VISIBLE
            }
        }
    }

    private fun initViews() {
        PressEffectUtil.applyPressEffect(binding.tvInstall, 1f)
        GradientTextUtil.applyGradient(binding.tvAppGuide, AnimConstants.gradientStart, AnimConstants.gradientEnd)
    }

    /**
     * Called from the install button, both flings, onBackPressed and finish, so it can run twice
     * in one exit; the job steps cope with a job that is already null.
     */
    private fun releaseAd() {
        adListener = null
        job?.cancel()
        job = null
        binding.tvLoading.visibility = View.GONE
        binding.loadingProgressBar.visibility = View.GONE
        AdManager.destroyAd("139")
        binding.clAd.removeAllViews()
    }

    /**
     * Each event goes to the gesture detector before anything else, so flings are seen even over
     * the ad view. Down and up events still reach the children, so taps on them keep working.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        LogUtil.log(tag, "dispatchTouchEvent:${event.action}")
        gestureDetector?.onTouchEvent(event)
        // Move events are consumed here; swipes are handled by the gesture detector
        if (event.action == MotionEvent.ACTION_MOVE) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Returning true here lets GestureDetector keep tracking the gesture so that it can later
     * report onFling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    /**
     * Only horizontal travel counts. For example, e1.x=600 and e2.x=450 give -150, a left swipe to
     * splashguide3. e1.x=100 and e2.x=250 give +150, a right swipe to splashguide2. Travel within
     * 100 px either way is ignored. A null e1 means there is no start point, so the fling is not
     * handled.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false
        val diff = e2.x - e1.x
        return when {
            diff < -100 -> {
                releaseAd()
                ActivityRouter.navigate(ArouterHelper.getInstance().withPath("/home/splashguide3").withString("open_from", "splash"), this, false)
                true
            }
            diff > 100 -> {
                releaseAd()
                ActivityRouter.navigateWithOptions(ArouterHelper.getInstance().withPath("/home/splashguide2").withString("open_from", "splash"), this, true, true)

                true
            }
            else -> false
        }
    }

    /**
     * releaseAd runs after super, and finish also calls it, so teardown may run twice when going
     * back.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LogUtil.log(tag, "onBackPressed")
        releaseAd()
    }

    override fun finish() {
        super.finish()
        releaseAd()
        LogUtil.log(tag, "finish")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Const.splashnativead === this) {
            Const.splashnativead = null
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    /**
     * Alphas are reset to 1 on each resume. The ad request is posted to the root view 500 ms later
     * rather than run here.
     */
    override fun onResume() {
        super.onResume()
        binding.tvAppGuide.alpha = 1f
        binding.pagerIndicator.alpha = 1f
        binding.tvInstall.alpha = 1f
        binding.root.postDelayed({showAdDelayed(this)}, 500L)
    }

    /**
     * Static bridge for the posted Runnable; it calls setNativeAd on the given instance.
     */
    companion object {
        @JvmStatic
        private fun showAdDelayed(self: FullNativeAdActivity) {
            self.setNativeAd()
        }
    }
}
