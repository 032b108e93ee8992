/*
 * Shows a save-progress screen with a banner ad and a five-second countdown, then routes to the
 * combine share page. When the fusion resource is an mp4, PreviewExportHelper exports it
 * meanwhile. The flags exportFinished and countdownFinished let whichever of the export callback
 * or the animation end arrives second call goToSharePage. Otherwise the existing file from
 * key_mv_path is used and the countdown alone decides. Back presses and the thumbnail click set
 * backPressed first, which blocks later navigation, then cancel the countdown and drop the banner.
 */
package com.cydelor.edit.save

import android.animation.ValueAnimator
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.jeremyliao.liveeventbus.LiveEventBus
import app.analytics.AnalyticsTracker
import app.edit.binding.AnimatedOverlayBinding
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.PreviewExportHelper
import ads.AdManager
import ads.BannerAdListener
import java.io.File

class CombineSaveProgressActivity : BaseEditActivity() {

    private lateinit var binding: AnimatedOverlayBinding

    /**
     * Path of the video handed to the share page: the exported file for mp4 fusion input,
     * otherwise key_mv_path.
     */
    private var mvPath: String? = null

    private var countdownAnimator: ValueAnimator? = null
    private var exportHelper: PreviewExportHelper? = null
    private var isMp4 = false

    private var exportFinished = false
    private var countdownFinished = false
    /**
     * Set before the countdown is cancelled, because cancelling a ValueAnimator still delivers
     * onAnimationEnd, which would otherwise reach goToSharePage.
     */
    private var backPressed = false

    /**
     * Filled from the intent in onResume and also read by the export success callback to pick the
     * analytics event.
     */
    private var templateCategory = 0
    private val logTag = "CombineSaveProgressActivity"
    private val homeFrom by lazy { intent.getStringExtra("key_home_from") }
    private var templateKey: String = ""

    private fun cleanupFusionFile() {
        // Posted even when there is no fusion path. When a path exists, the file is deleted if
        // present, although the share page still receives that path as an extra.
        LiveEventBus.get("finishResultPage").post("ignore")
        // Saves started without a fusion result (aigc_creation) have nothing to clean up.
        val fusionPath = intent.getStringExtra("fusion_resource_path") ?: return
        if (File(fusionPath).exists()) {
            File(fusionPath).delete()
        }
    }

    private fun readHomeFrom(): String? {
        return homeFrom
    }

    private fun goToSharePage() {
        LogUtil.info(logTag, "goToSharePage")
        // Stops late animation-end or export callbacks from navigating after the user has left.
        if (backPressed) {
            return
        }
        removeBannerAd()
        cleanupFusionFile()
        // Forwards this intent's extras unchanged. Missing ones travel as null or the defaults
        // shown here: ratio 1 and category 0.
        val builder = ArouterHelper.getInstance().buildRoute("/edit/combineshare")
        builder.withString("key_mv_path", mvPath)
        builder.withString("key_mv_from", "preview_page")
        builder.withFloat("template_ratio", intent.getFloatExtra("template_ratio", 1f))
        builder.withString("template_id", intent.getStringExtra("template_id"))
        builder.withString("template_group", intent.getStringExtra("template_group"))
        builder.withParcelable("key_mv_entry_info", intent.getParcelableExtra("key_mv_entry_info"))
        builder.withInt("template_category", intent.getIntExtra("template_category", 0))
        builder.withParcelable("video_preview_resolution",
            intent.getParcelableExtra("video_preview_resolution"))
        builder.withString("intent_aigc_task_id", intent.getStringExtra("intent_aigc_task_id"))
        builder.withString("fusion_resource_path",
            intent.getStringExtra("fusion_resource_path"))

        builder.withString("key_home_from", readHomeFrom())
        ActivityRouter.navigateWithOptions(builder, this, true)
    }

    private fun setupViews() {
        val statusBarHeight = getStatusBarHeightNotch()
        // The divider takes the notch-aware status bar height only when no default height is known
        // or the measured height differs from it.
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.dividerView.apply {
                layoutParams.height = getStatusBarHeightNotch()
            }
        }

        PressEffectUtil.applyPressEffect(binding.thumbnailView, 1.0f)
        // The thumbnail works as a close button and, unlike onBackPressed, also deletes the file
        // at mvPath if it exists.
        binding.thumbnailView.setOnClickListener {
            backPressed = true
            removeBannerAd()
            LogUtil.info(logTag, "onBackPressed")
            if (!TextUtils.isEmpty(mvPath) && File(mvPath!!).exists()) {
                File(mvPath!!).delete()
            }
            // Runs after backPressed is set, so any export completion this triggers cannot
            // navigate.
            exportHelper?.onBackPressed()
            countdownAnimator?.cancel()
            finish()
        }
    }

    private var bannerListener: BannerAdListener? = object : BannerAdListener {
        override fun onAdClicked() {
        }

        override fun onAdClosed() {
        }

        override fun onAdFinishing() {
            if (isFinishing) {
            }
        }

        override fun onAdImpression() {
        }

        // Lets the ad layer skip showing into an activity that is already destroyed.
        override fun shouldShowAd(): Boolean = !isActivityDestroyed()

        override fun onBannerAdLoaded() {
            LogUtil.info(logTag, "onBannerAdLoaded")
            if (isActivityDestroyed()) {
                return
            }
            // The overlay appears only after a load succeeds and one of the two placements may
            // show. With ads removed, onCreate hides it instead.
            if (AdManager.canShow("26") || AdManager.canShow("104")) {
                LogUtil.info(logTag, "onBannerAdLoaded canshow")
                binding.overlayLayout.isVisible = true
            }
        }
    }

    private fun showBannerAd() {
        if (AppSettings2.isAdRemoved(false)) {
            return
        }
        // 31 and 105 are only preloaded, each only when enabled and not yet loaded. Only 26 is
        // displayed into bannerContainer, with 104 passed alongside.
        val isEnabled = AdManager.isEnabled("31")
        if (isEnabled && !AdManager.isLoaded("31")) {
            AdManager.loadAd("31", null)
        }
        if (AdManager.isEnabled("105") &&
            !AdManager.isLoaded("105")
        ) {
            AdManager.loadAd("105", null)
        }
        if (AdManager.isEnabled("26")) {
            AdManager.showBanner(
                "26",
                bannerListener,
                binding.bannerContainer,
                "104"
            )
        }
    }

    private fun removeBannerAd() {
        // Skipped when ads are removed, matching showBannerAd, which loads nothing in that case.
        if (AppSettings2.isAdRemoved(false)) {
            return
        }
        bannerListener = null
        binding.bannerContainer.removeAllViews()
        AdManager.release("26")
        AdManager.release("104")
    }

    override fun onBackPressed() {
        backPressed = true
        countdownAnimator?.cancel()
        removeBannerAd()
        super.onBackPressed()
        // super.onBackPressed runs first. finish is then called again only when the export helper
        // reports it handled the back press.
        if (exportHelper?.onBackPressed() == true) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishAnim(false)

        binding = AnimatedOverlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        if (!AppSettings2.isAdRemoved(false)) {
            showBannerAd()
        } else {
            binding.overlayLayout.isGone = true
        }

        val fusionResPath = intent.getStringExtra("fusion_resource_path")
        // The suffix check ignores case, so "clip.MP4" selects export mode. A missing extra gives
        // false and takes the ready-file path.
        isMp4 = fusionResPath?.endsWith(".mp4", true) == true

        if (isMp4) {
            exportHelper = PreviewExportHelper(this).also {
                it.prepare(
                    intent.getParcelableExtra<TemplateItem>("key_mv_entry_info"),
                    intent.getStringExtra("fusion_resource_path"),
                    intent.getParcelableExtra<Point>("video_preview_resolution")
                )

                // Only the second (success) listener acts; the first is empty.
                it.setListeners({}, { path ->
                    //模板保存成功打点
                    if (templateCategory == 1401 || templateCategory == 1402) {
                        // Without a key_home_from extra, category 1401 reports "main" and 1402
                        // reports "tools".
                        val inHomeFrom = homeFrom ?: if (templateCategory == 1401) {
                            "main"
                        } else {
                            "tools"
                        }
                        AnalyticsTracker.trackEventWithParams(
                            "tools_result_save_success",
                            hashMapOf(
                                "templates" to templateKey, "homefrom" to inHomeFrom
                            )
                        )
                    }
                    // If the countdown is still running, onAnimationEnd later sees this flag and
                    // navigates instead.
                    exportFinished = true
                    mvPath = path
                    if (countdownFinished) {
                        LogUtil.info(logTag, "exportVideoFinish")
                        goToSharePage()
                    }
                })
            }
        } else {
            mvPath = intent.getStringExtra("key_mv_path")
        }

        // The animator drives no UI, since its update listener is empty. It only enforces a
        // five-second minimum wait before leaving.
        val animator = ValueAnimator.ofInt(0, 99).apply {
            duration = 5000
            addUpdateListener {
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    LogUtil.info(logTag, "onEnd")
                    // Non-mp4 input already has its file, so the countdown end alone triggers
                    // navigation.
                    if (!isMp4) {
                        goToSharePage()
                    } else {
                        countdownFinished = true
                        if (exportFinished) {
                            LogUtil.info(logTag, "countdownFinish")
                            goToSharePage()
                        }
                    }
                }

                override fun onAnimationRepeat(animation: android.animation.Animator) {}
                override fun onAnimationCancel(animation: android.animation.Animator) {}
            })
            start()
        }
        countdownAnimator = animator
    }

    override fun onResume() {
        super.onResume()
        val templateGroup = intent.getStringExtra("template_group")
        val templateId = intent.getStringExtra("template_id")
        templateCategory = intent.getIntExtra("template_category", 0)
        // Spaces in the group become underscores and a null group prints as "null". For example,
        // group "Party Time" with id 12 gives "Party_Time_12".
        templateKey = "${templateGroup?.replace(" ", "_")}_$templateId"
        // Each resume logs one loading-shown event, and only categories 1401 and 1402 add the
        // homefrom field.
        if (templateCategory != 1402 && templateCategory != 1401) {
            AnalyticsTracker.trackEventWithParams(
                "result_save_loading_show", mapOf(
                    "templates" to templateKey
                )
            )
        } else {
            val inHomeFrom = readHomeFrom() ?: if (templateCategory == 1401) {
                "main"
            } else {
                "tools"
            }
            AnalyticsTracker.trackEventWithParams(
                "tools_result_save_loading_show", hashMapOf(
                    "templates" to templateKey, "homefrom" to inHomeFrom
                )
            )
        }
    }
}
