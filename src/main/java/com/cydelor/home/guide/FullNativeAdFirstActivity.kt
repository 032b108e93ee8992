/*
 * Runs the guide page backed by ad slot "136": a full-screen native ad with a spinner and a hidden
 * install button while the ad loads. onResume posts setNativeAd after 500 ms. setNativeAd returns
 * early if the slot is showing; otherwise it shows loading views, renders through AdManager into
 * clAd when the slot is ready, and starts a five-second fallback job. A left swipe or the install
 * button leads to "/home/splashguide2", and a right swipe to "/home/splashguide1", each after
 * releaseAd. The adListener and job fields link showing and releasing, and
 * Const.splashnativeadFirst refers to this instance until onDestroy.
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
 * Implements OnGestureListener itself, so the GestureDetector made in onCreate calls back into
 * onDown and onFling here.
 */
class FullNativeAdFirstActivity : BaseEditActivity(), GestureDetector.OnGestureListener {

    private val tag = "FullNativeAdSecondActivity"

    /**
     * Inflated on first access; setContentView in onCreate triggers that, and every later callback
     * uses the same views.
     */
    private val binding: FullNativeAdBinding by lazy {
        FullNativeAdBinding.inflate(layoutInflater)

    }

    private var gestureDetector: GestureDetector? = null

    /**
     * Five-second fallback coroutine from setNativeAd, held so releaseAd can cancel it once the
     * page is left.
     */
    private var job : Job? = null

    /**
     * Every view update is behind isActivityDestroyed, since ad callbacks may arrive after the
     * activity is torn down. The field is overwritten in setNativeAd and nulled in releaseAd.
     */
    private var adListener: BannerAdListener? = object : BannerAdListener {

        override fun onBannerAdLoaded() {
            LogUtil.log(tag, "onBannerAdLoaded")
        }
        override fun shouldShowAd() : Boolean {
            return !isActivityDestroyed()
        }

        override fun onAdShown() {
            if (!isActivityDestroyed()) {
                binding.tvLoading.visibility = View.GONE
                binding.loadingProgressBar.visibility = View.GONE
                binding.tvInstall.visibility = View.GONE
            }
            // This event fires whether or not the views could still be updated.
            AnalyticsTracker.onEvent("guide_second_ad_show")
        }

        // The install button is not restored on failure; the fallback job handles that after five
        // seconds.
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
        // The header is resized to the notch-aware status bar height unless a stored default
        // exists and matches; the !! assumes the inflated hostCl has layout params.
        val statusHeight = getStatusBarHeightNotch()
        val LayoutParams = binding.hostCl.layoutParams
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusHeight != Const.STATUS_HEIGHT_DEFAULT) {
            LayoutParams!!.height =
                getStatusBarHeightNotch()
        }
        initViews()
        // Global pointer to the live instance; onDestroy resets it only if it was not replaced
        // meanwhile.
        Const.splashnativeadFirst = this
        gestureDetector = GestureDetector(this, this)


        // Tearing the ad down first keeps the timer and ad view from surviving the route to the
        // next guide page.
        binding.tvInstall.setOnClickListener{
            releaseAd()
            ActivityRouter.navigate(ArouterHelper.getInstance().withPath("/home/splashguide2").withString("open_from", "splash"), this, false)
        }
    }

    /**
     * Runs on each resume via showAdDelayed; if slot "136" already reports showing, it returns
     * before touching views, which avoids re-showing the spinner.
     */
    private fun setNativeAd(){
        if (Plutus.Companion.getInstance().getAdSlot("136").isShowing()){
            LogUtil.log(tag, "setNativeAd:isShowing")
            return
        }

        LogUtil.log(tag, "setNativeAd")
        binding.tvLoading.visibility = View.VISIBLE
        binding.loadingProgressBar.visibility = View.VISIBLE
        binding.tvInstall.visibility = View.GONE

        // A slot that is not ready skips the request, but the fallback still runs, so the user
        // sees five seconds of loading and then the install button.
        if (AdManager.isReady("136")) {
            adListener = object : BannerAdListener {

                override fun onBannerAdLoaded() {
                    LogUtil.log(tag, "onBannerAdLoaded")
                }
                override fun shouldShowAd() : Boolean {
                    return !isActivityDestroyed()
                }

                override fun onAdShown() {
                    if (!isActivityDestroyed()) {
                        binding.tvLoading.visibility = View.GONE
                        binding.loadingProgressBar.visibility = View.GONE
                        binding.tvInstall.visibility = View.GONE
                    }
                    AnalyticsTracker.onEvent("guide_second_ad_show")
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
            // The listener was set a few lines up, so the !! holds here.
            AdManager.showAd(
                "136",
                adListener!!,
                binding.clAd)
        }

        // Drop the loading state if the ad has not shown within five seconds
        job = lifecycleScope.launch {
            // Example: resume at 0, request at 500 ms, install button at about 5.5 s unless the
            // job is cancelled first.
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
     * Shared by the install button, both flings, onBackPressed and finish, so it may repeat during
     * one exit. Emptying clAd detaches the rendered ad from this layout.
     */
    private fun releaseAd() {
        adListener = null
        job?.cancel()
        job = null
        binding.tvLoading.visibility = View.GONE
        binding.loadingProgressBar.visibility = View.GONE
        AdManager.destroyAd("136")
        binding.clAd.removeAllViews()
    }

    /**
     * The detector gets every event first, so flings register even over the ad. Down and up still
     * go to the children, so taps keep working.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        LogUtil.log(tag, "dispatchTouchEvent:${event.action}")
        gestureDetector?.onTouchEvent(event)
        // Move events are consumed here; swipes are handled by the gesture detector
        if (event.action == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Claiming the down event is what lets the detector follow the gesture through to onFling.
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
     * The sign of the x travel picks the route. For example, 500 to 350 is -150, going forward to
     * splashguide2. 120 to 260 is +140, going back to splashguide1. A travel of 80 px returns
     * false. If e1 is null, there is no start point to measure from.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false
        val diff = e2.x - e1.x
        return when {
            diff < -100 -> {
                releaseAd()
                ActivityRouter.navigate(ArouterHelper.getInstance().withPath("/home/splashguide2").withString("open_from", "splash"), this, false)
                true

            }
            diff > 100 -> {
                releaseAd()
                ActivityRouter.navigateWithOptions(ArouterHelper.getInstance().withPath("/home/splashguide1").withString("open_from", "splash"), this, true, true)

                true
            }
            else -> false
        }
    }

    /**
     * Both this and finish call releaseAd, so going back may release the ad twice.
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
        if (Const.splashnativeadFirst === this) {
            Const.splashnativeadFirst = null
        }
    }
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    /**
     * Alphas return to 1 on every resume, and the ad request is posted 500 ms later on the root
     * view.
     */
    override fun onResume() {
        super.onResume()
        binding.tvAppGuide.alpha = 1f
        binding.pagerIndicator.alpha = 1f
        binding.tvInstall.alpha = 1f
        binding.root.postDelayed({showAdDelayed(this)}, 500L)
    }

    /**
     * Lets the posted lambda reach the private setNativeAd through a static helper that takes the
     * instance.
     */
    companion object {
        @JvmStatic
        private fun showAdDelayed(self: FullNativeAdFirstActivity) {
            self.setNativeAd()
        }
    }
}
