/*
 * Runs the first splash guide screen, which plays a looping guide video over a static image, shows
 * a banner ad, and moves on to the next guide or ad page when the user taps Next or swipes left.
 * The activity registers itself in the shared Const holder so other splash screens can finish it.
 * onLeavePage and onResume form a pair around the isLeavingPage flag and the banner listener:
 * leaving clears them and releases the player and ads, and resuming restores them. Back press
 * opens a confirmation dialog whose confirm path finishes every registered splash activity before
 * handling back itself.
 */
package com.cydelor.home.guide

import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.analytics.AnalyticsTracker
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.AnimConstants
import com.cydelor.home.DimenRes
import com.cydelor.home.GuideImageRes
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideLocaleRes
import com.cydelor.home.main.view.PromptDialog
import com.cydelor.plutussdk.Plutus
import ads.AdManager
import ads.BannerAdListener
import databinding.SplashGuide1Binding
import splash.SplashCleaner
import player.GuideVideoPlayer
import java.util.Locale

class SplashGuide1Activity : BaseEditActivity(), GestureDetector.OnGestureListener {
    private var closeEventObserver: Observer<String>? = null
    /**
     * Set by onLeavePage and cleared by onResume; the banner listener's isPageActive and the
     * delayed banner task both read it, so ads are not attached once navigation has started.
     */
    private var isLeavingPage: Boolean = false

    private lateinit var gestureDetector: GestureDetector
    private var guideImageRes: Int = 0
    private var guideBackgroundRes: Int = 0
    /**
     * Starts as true but is overwritten in onCreate from the VIP/debug check, so any code that
     * runs before that assignment sees ads as enabled.
     */
    private var isAdEnabled: Boolean = true

    private val TAG = "SplashGuide1Activity"
    /**
     * Created lazily on first use, which is the play call in onCreate; onLeavePage releases it and
     * onResume calls play on the same instance again.
     */
    private val topBannerPlayer by lazy { GuideVideoPlayer(this) }
    private val binding: SplashGuide1Binding by lazy {
        SplashGuide1Binding.inflate(layoutInflater)
    }
    /**
     * bannerAdListener is set to null in onLeavePage and restored in onResume. isPageActive
     * reflects isLeavingPage.
     */
    private val pageBannerAdListener: BannerAdListener = object : BannerAdListener {
        override fun onBannerAdLoaded() {
            LogUtil.debug(TAG, "onBannerAdLoaded")
        }

        override fun onAdClosed() {
        }

        override fun onAdShown() {
        }

        override fun onAdClicked() {
        }

        override fun onAdShowFailed() {
            LogUtil.debug(TAG, "onAdShowFailed")
        }

        override fun isPageActive(): Boolean {
            return !this@SplashGuide1Activity.isLeavingPage
        }
    }
    /**
     * Holds the listener that showBanner receives; it is null between onLeavePage and the next
     * onResume, so a banner shown in that window gets no callbacks.
     */
    private var bannerAdListener: BannerAdListener? = pageBannerAdListener



    /**
     * Scales the background image to a fixed height while keeping its aspect ratio. For a 400x800
     * drawable and a 600 px target, the width becomes 600*400/800 = 300 px. Integer division
     * truncates, and nothing is resized if there is no drawable or its intrinsic height is not
     * positive.
     */
    private fun setupBackgroundImage() {
        binding.backgroundContainer.visibility = View.VISIBLE

        // 获取背景图片视图
        val bgImage = binding.backgroundContainer.findViewById<ImageView>(GuideIds.backgroundImage)

        // 设置目标高度
        val targetHeight = resources.getDimensionPixelSize(DimenRes.guideBackgroundHeight)

        // 获取图片的原始尺寸
        val drawable = bgImage.drawable
        if (drawable != null) {
            val originalWidth = drawable.intrinsicWidth
            val originalHeight = drawable.intrinsicHeight

            // 计算缩放比例相同的宽度
            if (originalHeight > 0) {
                val targetWidth = (targetHeight * originalWidth) / originalHeight

                // 设置ImageView的尺寸，保持原始宽高比
                val layoutParams = bgImage.layoutParams
                layoutParams.width = targetWidth
                layoutParams.height = targetHeight
                bgImage.layoutParams = layoutParams
            }
        }
    }

    /**
     * Tear-down runs before routing, so the video and banner are released even if navigation does
     * not complete.
     */
    private fun onNextButtonClick(view: View) {
        LogUtil.debug("PressUtil", "Next button clicked - navigating to guide page 2")

        onLeavePage()
        val settings = AppSettings2.Companion
        // 广告测试：go advertise page first
        val nextPagePath = if (settings.isSplashGuideAdAbTest() && !settings.isVipOrDebug(false)) {
            "/home/fullscreennativeadfirst"
        } else {
            // 直接跳转splashguide2
            "/home/splashguide2"
        }

        val intent = ArouterHelper.router()
            .build(nextPagePath)
            .withString("open_from", "splash")

        ActivityRouter.navigateWithOptions(intent, this, false)

        LogUtil.debug(TAG, "Navigation to SplashGuide2Activity initiated")
    }



    private fun onCloseEvent(s: String?) {
        LogUtil.debug(TAG, "Received close event: $s")
        finish()
    }

    /**
     * Releases splash resources, then finishes each splash activity still registered in Const and
     * nulls its slot. It then handles back itself, because onBackPressed is overridden to show the
     * dialog and cannot be called again here.
     */
    private fun exitAllSplashes() {
        SplashCleaner.release(getApplicationContext())

// 1. 关闭SplashLoadingActivity
        val loadingActivity = Const.splashLoading
        if (loadingActivity != null) {
            loadingActivity.finish()
            Const.splashLoading = null
        }

// 2. 关闭SplashGuide2Activity (guide2)
        val guide2Activity = Const.splashguide2
        if (guide2Activity != null) {
            guide2Activity.finish()
            Const.splashguide2 = null
        }

// 3. 关闭SplashGuide3Activity (guide3)
        val guide3Activity = Const.splashguide3
        if (guide3Activity != null) {
            guide3Activity.finish()
            Const.splashguide3 = null
        }


// 4. 关闭SplashNativeAdActivity (nativead)
        val nativeAdActivity = Const.splashnativead
        if (nativeAdActivity != null) {
            nativeAdActivity.finish()
            Const.splashnativead = null
        }

// 5. 关闭SplashFullScreenNativeAdFirstActivity (nativeadFirst)
        val nativeAdFirstActivity = Const.splashnativeadFirst
        if (nativeAdFirstActivity != null) {
            nativeAdFirstActivity.finish()
            Const.splashnativeadFirst = null
        }

        // On API 26+ when this is the task root, a primary navigation fragment with child
        // back-stack entries gets default back handling. Otherwise the activity finishes with its
        // transition if its own fragment back stack is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.isTaskRoot()) {
            val f = this.supportFragmentManager.primaryNavigationFragment
            val backStackCount =
                f?.getChildFragmentManager()?.backStackEntryCount

            if (backStackCount != null) {
                val primaryFragment = this.supportFragmentManager.primaryNavigationFragment
                // True only when the primary fragment's child back stack is empty; a nonzero count
                // hands control to super.onBackPressed and returns.
                val shouldSkipBack = primaryFragment?.getChildFragmentManager()?.backStackEntryCount == 0

                if (!shouldSkipBack) {
                    super.onBackPressed()
                    return
                }
            }

            // Reached when there is no primary navigation fragment, or its child back stack is
            // empty.
            val activityFragmentCount = this.supportFragmentManager.backStackEntryCount
            if (activityFragmentCount == 0) {
                this.finishAfterTransition()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 延迟设置Banner广告 (500ms延迟)
     */
    private fun onDelayedBannerSetup() {
        LogUtil.debug(TAG, "Setting banner ad after 500ms delay")
        setBannerAd()
    }

    /**
     * Shows the banner for scene "97" unless one is already showing, then preloads scene "112" if
     * it is not ready yet. Both steps require the scene to be enabled and ads not disabled for VIP
     * or debug users.
     */
    private fun setBannerAd() {
        LogUtil.debug(TAG, "setBannerAd - Starting banner ad setup process")

        // 广告展示判定：如果广告已经显示，则不处理
        if (Plutus.getInstance().getScene("97").isShowing()) {
            LogUtil.debug(TAG, "setBannerAd: Ad already showing, skipping setup")
            return
        }

// Load and show banner ad for current guide page
        if (AdManager.isSceneEnabled("97") && isAdEnabled) {
            LogUtil.debug(TAG, "Loading and showing banner ad for guide page 1")
            AdManager.showBanner("97", bannerAdListener, binding.bannerContainer, "111")
        } else {
            LogUtil.debug(TAG, "Banner ad not shown - scene disabled or VIP user")
        }

        if (AdManager.isSceneEnabled("112") && isAdEnabled) {
            if (!AdManager.isAdReady("112")) {
                LogUtil.debug(TAG, "Preloading ad for guide page 2")
                // Preloaded here so the ad can be ready by the time the next guide page needs it.
                AdManager.preload("112", null)
            } else {
                LogUtil.debug(TAG, "Guide page 2 ad already ready")
            }
        } else {
            LogUtil.debug(TAG, "Guide page 2 ad preload skipped - scene disabled or VIP user")
        }

        LogUtil.debug(TAG, "setBannerAd completed successfully")
    }


    private fun applyNextButtonEffects() {
        // 为Next按钮容器添加按下效果
        PressEffectUtil.setPressEffect(binding.nextContainer, 1.0f)
        LogUtil.debug(TAG, "Press animation set for next button container")

        // 为Next按钮文字添加渐变色效果
        GradientTextUtil.applyGradient(
            binding.nextText,
            AnimConstants.gradientStart,
            AnimConstants.gradientEnd
        )
        LogUtil.debug(TAG, "Gradient color effect applied to next button text")
    }


    /**
     * Marks the page as leaving and releases the video player. When ads are enabled, it also drops
     * the listener, empties the banner container and destroys scenes "97" and "111". Navigation,
     * finish and swipe all call it, so it can run more than once for one exit.
     */
    private fun onLeavePage() {
        LogUtil.debug(TAG, "whenLeaveThisPage - Starting page cleanup process")
        isLeavingPage = true
        LogUtil.debug(TAG, "Page leave flag set to true")

        topBannerPlayer.release()
        LogUtil.debug(TAG, "Video player stopped and resources released")

        // With ads disabled, nothing was loaded, so the listener and container are left as they
        // are.
        if (!isAdEnabled) {
            LogUtil.debug(TAG, "Ad not enabled, skipping ad cleanup")
            return
        }

        bannerAdListener = null
        LogUtil.debug(TAG, "Ad listener cleared")

        // Clear all views in the banner container
        binding.bannerContainer.removeAllViews()

        AdManager.destroy("97")
        AdManager.destroy("111")

    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        LogUtil.debug(TAG, "dispatchTouchEvent:${event.action}")

        // Every event goes to the gesture detector before normal dispatch. The detector's result
        // is ignored, and the return value always comes from super, so child views still get the
        // events.
        gestureDetector.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Touch down - no action needed
            }

            MotionEvent.ACTION_UP -> {
                // Touch up - no action needed
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Cleanup runs after super.finish, so finishing from another splash screen through Const also
     * releases this page's player and ads.
     */
    override fun finish() {
        super.finish()
        LogUtil.debug(TAG, "Activity finishing - starting cleanup process")
        onLeavePage()
        LogUtil.debug(TAG, "Activity finish completed")
    }

     /**
      * Replaces the default back action with an exit prompt and logs its exposure. Only onConfirm
      * does anything; cancel and dismiss leave the page as it is.
      */
     override fun onBackPressed() {
        // 实现返回按钮点击逻辑
        LogUtil.debug(TAG, "Back button pressed - showing exit confirmation dialog")
        val dialog = PromptDialog(this)
        // 发送退出弹窗曝光埋点
        AnalyticsTracker.logEvent("exit_native_position")
        dialog.setListener(object : PromptDialog.Listener {
            override fun onConfirm() {
                // 确认退出的回调
                exitAllSplashes()
            }

            override fun onCancel() {

            }

            override fun canShowAd(): Boolean {
                // The dialog may show its own ad only while this activity has not been destroyed.
                return !this@SplashGuide1Activity.isActivityDestroyed()
            }

            override fun onDismiss() {

            }

        })
        dialog.show()

    }

    /**
     * Picks region-specific image and video resources, starts the video, creates the gesture
     * detector, decides whether ads are enabled and wires up the Next button. The banner itself is
     * set up later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        if (savedInstanceState == null) {
            LogUtil.debug(TAG, "首次启动 SplashGuide1Activity")
        } else {
            LogUtil.debug(TAG, "从 savedInstanceState 重建 SplashGuide1Activity")
        }

        // 注册当前Activity到共享变量
        Const.splashguide1 = this
        LogUtil.debug(TAG, "onCreate - SplashGuide1Activity initialized")

        val settings = AppSettings2.Companion
        // The channel name is uppercased with Locale.ROOT so that, for example, "in" matches "IN"
        // on any device locale.
        val countryName = settings.getChannelName(this).uppercase(Locale.ROOT)
        if ("IN" == countryName) {
            // India-specific content

            guideImageRes = GuideImageRes.guideImageIndia
            guideBackgroundRes = GuideLocaleRes.guideVideoIndia
            LogUtil.debug(TAG, "Using India-specific guide resources")
        } else {
            guideImageRes = GuideImageRes.guideImageDefault
            guideBackgroundRes = GuideLocaleRes.guideVideoDefault
            LogUtil.debug(TAG, "Using default guide resources")
        }

        binding.guideImage.setImageResource(guideImageRes)
        LogUtil.debug(TAG, "Guide background image set")

        // Plays the raw resource through an android.resource URI. The callback hides the static
        // image, which therefore stays visible until playback starts.
        topBannerPlayer.play(
            binding.videoGuide,
            "android.resource://${getPackageName()}/$guideBackgroundRes", 0f
        ) {
            binding.guideImage.setVisibility(View.GONE)
            LogUtil.debug(TAG, "Guide video started, background image hidden")
        }

        gestureDetector = GestureDetector(this, this)
        LogUtil.debug(TAG, "Gesture detector initialized")

        // Assigned after the player starts but before the button and gesture paths can run, so
        // navigation and banner setup read the final value.
        isAdEnabled = !settings.isVipOrDebug(false)
        LogUtil.debug(
            TAG,
            "Ad display setting: mIsOpenAd=$isAdEnabled (VIP=${settings.isVipOrDebug(false)})"
        )

        binding.nextContainer.setOnClickListener {
            onNextButtonClick(it)
        }

// Add press animation to next button
        applyNextButtonEffects()
        // The observer is only stored here; onCloseEvent finishes the activity when it is invoked.
        closeEventObserver = Observer { s -> onCloseEvent(s) }

        setupBackgroundImage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps a newer instance that has already registered in Const from
        // being cleared when this one is destroyed.
        if (Const.splashguide1 === this) {
            Const.splashguide1 = null
        }
    }

    /**
     * The return value is not used, because dispatchTouchEvent ignores the gesture detector's
     * result.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true // Return true to consume the event
    }

    /**
     * Only horizontal distance decides the action, and velocity is just logged. For a fling from
     * x=500 to x=350, deltaX is -150, which is below -100, so the page leaves and navigates. A
     * deltaX of -80 does nothing and returns false.
     */
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        LogUtil.debug(TAG, "onFling detected - velocityX: $velocityX, velocityY: $velocityY")

        if (e1 != null) {
            val deltaX = e2.x - e1.x
            LogUtil.debug(TAG, "Swipe deltaX: $deltaX pixels")

            if (deltaX < -100) {
                LogUtil.debug(TAG, "Left swipe detected (deltaX: $deltaX) - navigating to next page")
                onLeavePage()
                val settings = AppSettings2.Companion
                // 滑动跳转同样遵循广告测试规则
                val nextPagePath = if (settings.isSplashGuideAdAbTest() && !settings.isVipOrDebug(false)) {
                    "/home/fullscreennativeadfirst"
                } else {
                    "/home/splashguide2"
                }

                val intent = ArouterHelper.router().build(nextPagePath)
                    .withString("open_from", "splash")

                ActivityRouter.navigateWithOptions(intent, this, false)


                return true
            } else if (deltaX > 100) {
                LogUtil.debug(TAG, "Right swipe detected (deltaX: $deltaX) - feature not implemented")
            }
        } else {
            LogUtil.warn(TAG, "onFling: Invalid motion events (e1 or e2 is null)")
        }
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        LogUtil.debug(TAG, "Long press detected at (${e.x}, ${e.y})")
    }

    /**
     * Undoes onLeavePage and restarts the video each time the page returns to the foreground, so
     * coming back from the next page works again. It also resets button alpha and logs the show
     * event.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.debug(TAG, "onResume - Activity resuming to foreground")

        // Both must be restored before the delayed banner task runs, or setBannerAd would pass a
        // null listener and isPageActive would report the page as inactive.
        isLeavingPage = false
        bannerAdListener = pageBannerAdListener
        LogUtil.debug(TAG, "Page leave flag reset to false")

        topBannerPlayer.play(
            binding.videoGuide,
            "android.resource://${getPackageName()}/$guideBackgroundRes", 0f
        ) {
            binding.guideImage.setVisibility(View.GONE)
            LogUtil.debug(TAG, "Guide video restarted, background image hidden")
        }

        binding.nextText.setAlpha(1.0f)
        binding.nextIcon.setAlpha(1.0f)
        binding.nextContainer.setAlpha(1.0f)
        LogUtil.debug(TAG, "UI components alpha restored to 1.0")

        AnalyticsTracker.logEvent("guide_first_show")
        LogUtil.debug(TAG, "Guide first show event sent")

        // 延迟500ms设置banner广告
        binding.root.postDelayed({
            if (!isLeavingPage) {
                onDelayedBannerSetup()
            }
        }, 500)

        LogUtil.debug(TAG, "onResume completed successfully")
    }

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

    /**
     * Only forwards to the default handling; gestures are detected in dispatchTouchEvent instead.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }
}
