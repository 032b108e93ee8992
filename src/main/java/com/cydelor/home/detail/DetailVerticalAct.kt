/*
 * Shows a vertically paged preview of templates and handles what happens when the user picks one:
 * ad gating, unlocking, opening an editor page, and sharing a watermarked copy of the preview
 * video. onCreate calls parseIntent and then either uses the list already held by TemplateManager
 * or fetches a cached group or tool list; onTemplatesLoaded then builds the adapter and hands the
 * list to DetailPagerController, which plays the previews. A tap on the main button goes through
 * onPlayClick, which chooses a rewarded ad, an interstitial or a direct open. The ad listeners
 * lead back into selectTemplate through pendingAdCallback, flagI and flagC, and the pageRunnable
 * watchdog. currentPosition, selectedItem and currentItem are shared by the pager callback, the
 * click path and the lifecycle methods, and only onResume clears isOpeningTemplate so that a new
 * open can start.
 */
package com.cydelor.home.detail

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings2 as AppSpConfig
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.StringRes
import com.cydelor.base.TemplateTitleUtils
import com.cydelor.base.WaterMarkConfig
import com.cydelor.base.localPath
import com.cydelor.base.bean.DesignerBean.Designer
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiFace
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.bean.transform
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.VideoExporter
import com.cydelor.base.engine.WaterMarkUtils
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.manager.DownloadManager
import com.cydelor.base.manager.PageFlowManager
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.manager.UnlockManager
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.PerfTracker
import com.cydelor.base.recommend.RecommendManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.LinkUtils
import com.cydelor.base.util.MediaStoreUtils
import com.cydelor.base.util.PageStateHelper
import com.cydelor.base.view.DetailReport
import com.cydelor.base.view.DownloadProgressDialog
import com.cydelor.base.view.LoadingDialog
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils as ClickUtils
import com.cydelor.common.utils.GroupNameUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NavigationBarUtils
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.common.utils.SavePathUtils
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.home.DimenRes
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideImageRes
import com.cydelor.home.HomeLayout
import com.cydelor.home.HomeStrings
import com.cydelor.iaa.sdk.IaaActivityTracker
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.scene.SceneManager

import java.io.File

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ads.AdListener
import ads.AdManager
import app.analytics.AnalyticsTracker
import listener.AudioPickListener
import databinding.DetailVerticalBinding
import download.FileWriteCallback
import history.TemplateHistory
import navigation.TemplateNavigator
import net.UrlSuffixProvider
import share.VideoShareDialog
import ui.TipPopup
import com.cydelor.common.utils.ToastUtils as ToastUtil
import vip.GlobalBiddingTemplateRecord
import vip.VipGuideDialog

/**
 * Serves as the DetailPageHost that the pager controller uses to get the player, loading view,
 * touch mask and pager, and passes itself as the listener of VideoShareDialog.
 */
class DetailVerticalAct : BaseEditActivity(), DetailPageHost, AudioPickListener {
    companion object {
        /**
         * Lives in the companion, so every instance shares it. parseIntent overwrites it each time
         * a detail page is created, and getTopRatio returns 0 until the first parse.
         */
        private var PAGE_TRANSLATE_X_MAX = 0f

        /**
         * Builds a rectangle from the origin to the screen size reported by ScreenUtils.
         * parseIntent compares its aspect to 9:16 to choose the PAGE_TRANSLATE_X_MAX formula.
         */
        fun getScreenRect(context: Context): RectF {
            val height = ScreenUtils.getScreenHeight()
            val width = ScreenUtils.getScreenWidth()
            return RectF(0f, 0f, width.toFloat(), height.toFloat())
        }

        /**
         * Turns a "a:b" string into b divided by a, so "9:16" gives 16/9 ≈ 1.78 and "16:9" gives
         * 0.5625. Null, fewer than two parts, or a part that does not parse all fall back to
         * Const.MODEL_RATIO, and parts after the second are ignored.
         */
        fun getVideoRatio(videoRatio: Any?): Float {
            // A non-null value that is not a String throws ClassCastException here instead of
            // falling back.
            val rs = (videoRatio ?: return Const.MODEL_RATIO) as String
            val rl = rs.split(":")
            if (rl.size < 2) return Const.MODEL_RATIO
            var ratio: Float = rl[0].toFloatOrNull() ?: return Const.MODEL_RATIO
            val ratioW = rl[1].toFloatOrNull() ?: return Const.MODEL_RATIO
            // Float division does not throw, so a first part of 0 makes the result Infinity.
            ratio = ratioW / ratio
            return ratio
        }

        /**
         * Produces a ConstraintLayout dimensionRatio with the two parts swapped, trimmed and
         * prefixed with "h,", so "3:4" becomes "h,4:3". Input that does not split into exactly two
         * parts gives "h,1:1".
         */
        fun getRatioCode(newRatio: String): String {
            try {
                val rl = newRatio.split(":")
                if (rl.size != 2) return "h,1:1"
                return "h,${rl[1].trim()}:${rl[0].trim()}"
            } catch (e: Exception) {
                return "h,1:1"
            }
        }

        fun getTopRatio() = PAGE_TRANSLATE_X_MAX

        fun isAdRequired(template: TemplateItem): Boolean = false

        /**
         * Returns true for a null template and otherwise whatever
         * globalBiddingTemplateRecord.isLocked reports. onPlayClick treats true as the case that
         * needs rewarded unit "5", and updateButtons shows the ad tag icon for it.
         */
        fun isBiddingEmpty(
            globalBiddingTemplateRecord: GlobalBiddingTemplateRecord,
            template: TemplateItem?
        ): Boolean {
            return if (template == null) {
                true
            } else {
                globalBiddingTemplateRecord.isLocked(template)
            }
        }

        fun getVideoPath(template: TemplateItem, useH264: Boolean): String {
            val context = AppContextHolder.getApplication()
            if (template.videoPreviewUrl!!.startsWith("http://")) {
                template.videoPreviewUrl = template.videoPreviewUrl!!.replace("http://", "https://")
            }
            val videoPath = template.videoPreviewUrl + UrlSuffixProvider.getSuffix(context)
            LogUtil.d("DetailVerticalActPage", "videoPath: $videoPath")
            return videoPath
        }

        fun getH265VideoPath(template: TemplateItem): String? {
            val context = AppContextHolder.getApplication()
            var videoPath: String? = null
            if (isAdRequired(template)) {
                if (template.h265VideoUrl!!.startsWith("http://")) {
                    template.h265VideoUrl = template.h265VideoUrl!!.replace("http://", "https://")
                }
                videoPath = template.h265VideoUrl + UrlSuffixProvider.getSuffix(context)
            }
            LogUtil.d("DetailVerticalActPage", "videoPath: $videoPath")
            return videoPath
        }

        /**
         * Does the same https rewrite and suffix as getVideoPath. shareTemplate uses the result as
         * the download source and, with path and query stripped, as the local file name.
         */
        fun getPreviewVideoPath(template: TemplateItem): String {
            val context = AppContextHolder.getApplication()
            if (template.videoPreviewUrl!!.startsWith("http://")) {
                template.videoPreviewUrl = template.videoPreviewUrl!!.replace("http://", "https://")
            }
            val videoPath = template.videoPreviewUrl + UrlSuffixProvider.getSuffix(context)
            LogUtil.d("DetailVerticalActPage", "videoPath: $videoPath")
            return videoPath
        }

        /**
         * Chooses between two layouts depending only on whether the ratio string equals "16:9";
         * null or empty counts as "16:9". In that case the container fills the parent and the
         * player is held to "h,9:16". Otherwise the container ends at relativeView, a PlayerView
         * fills that height, and an ImageView gets the swapped ratio from getRatioCode, pinned to
         * the parent bottom.
         */
        fun applyRatioLayout(
            view: View,
            playerView: View,
            relativeView: View,
            ratio: String?
        ) {
            val newRatio = if (ratio.isNullOrEmpty()) "16:9" else ratio
            // All casts here assume the views sit directly inside a ConstraintLayout; any other
            // parent makes them throw ClassCastException.
            val rootLay = view.layoutParams as ConstraintLayout.LayoutParams
            if (TextUtils.equals(newRatio, "16:9")) {
                rootLay.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                rootLay.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            } else {
                // In ConstraintLayout a height of 0 means match-constraint, so the container
                // stretches down to the top of relativeView.
                rootLay.height = 0
                rootLay.bottomToTop = relativeView.id
            }

            view.layoutParams = rootLay
            if (playerView is PlayerView) {
                val lay = playerView.layoutParams as ConstraintLayout.LayoutParams
                if (TextUtils.equals(newRatio, "16:9")) {
                    lay.height = 0
                    lay.dimensionRatio = "h,9:16"
                } else {
                    lay.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                }
                playerView.layoutParams = lay
            } else if (playerView is ImageView) {
                val lay = playerView.layoutParams as ConstraintLayout.LayoutParams
                if (TextUtils.equals(newRatio, "16:9")) {
                    lay.height = 0
                    lay.dimensionRatio = "h,9:16"
                    lay.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                } else {
                    lay.height = 0
                    lay.dimensionRatio = getRatioCode(newRatio)
                    lay.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                playerView.layoutParams = lay
            }
        }

        /**
         * Fits a box with the given width-to-height ratio inside limitRect, rounding to the
         * nearest pixel by adding .5 before truncating. With a 1080x1920 limit: ratio 0.5625 gives
         * fit4w 1920, which is not greater than 1920, so the box is 1080x1920. Ratio 0.5 gives
         * fit4w 2160 > 1920, so the box is 960x1920.
         */
        fun applyFrameSize(
            view: View,
            limitRect: RectF,
            ratio: Float
        ) {
            // 按比例缩放，判定高或宽更合适
            val fit4w = limitRect.width() / ratio
            // fit4w is the height the box would need at full width; when that exceeds the limit,
            // height becomes the bound instead.
            if (fit4w > limitRect.height()) {
                val flyPlayer = view.layoutParams as ConstraintLayout.LayoutParams
                flyPlayer.width = (limitRect.height() * ratio + .5).toInt()
                flyPlayer.height = (limitRect.height() + .5).toInt()
                view.layoutParams = flyPlayer
            } else {
                val flyPlayer = view.layoutParams as ConstraintLayout.LayoutParams
                flyPlayer.width = (limitRect.width() + .5).toInt()
                flyPlayer.height = (limitRect.width() / ratio + .5).toInt()
                view.layoutParams = flyPlayer
            }
        }

        /**
         * Sets the bottom margin from the detail_btn_margin_bottom dimension, truncated to an int.
         * view.context must be an Activity for the navigation bar check, otherwise the cast
         * throws.
         */
        fun applyBottomMargin(view: View) {
            val lp = view.layoutParams as ConstraintLayout.LayoutParams
            lp.bottomMargin =
                (if (NavigationBarUtils.hasNavigationBar(view.context as Activity)) view.context.resources.getDimension(
                    DimenRes.detail_btn_margin_bottom
                ) else view.context.resources.getDimension(DimenRes.detail_btn_margin_bottom))
                    .toInt()
            view.layoutParams = lp
        }
    }

    /**
     * Set in onCreate from the inflated layout; every view access in this class goes through it.
     */
    private lateinit var binding: DetailVerticalBinding
    private var loadingDialog: LoadingDialog? = null

    // 用于管理后台加载素材协程
    private var sceneGroupJob: Job? = null
    private var lastOpenedItem: TemplateItem? = null
    /**
     * Stops openTemplate from launching a second page. It is set when an open starts and cleared
     * only in onResume, so repeated taps before the user comes back do not navigate again.
     */
    private var isOpeningTemplate = false
    /**
     * Set by dismissAllDialogs when the page is about to be left. onPause then releases the
     * adapter players after 500 ms, and the next non-VIP-change onResume resumes them and clears
     * the flag.
     */
    private var isLeaving = false
    private var isRewarded = false
    private var adWaiting = false
    /**
     * True until the first onResume, so that first resume skips trackTemplateShown because
     * onTemplatesLoaded already reported the show.
     */
    private var isAutoFlagB = true
    /**
     * Set by the rewarded close handler just before it calls selectTemplate with afterAd true.
     * selectTemplate opens only when flagC or flagI is set, and it clears both.
     */
    private var flagC = false
    /**
     * Toggled in handleAdClosed: the first close after a page change only sets it, and the next
     * close calls onUserRewarded and clears it. onPageSelected resets it on a real page change,
     * and onDestroy resets it too.
     */
    private var rewardPending = false

    // 管理广告加载过程的 Job
    private var sceneJob: Job? = null

    // 激励广告 "5" 的监听器
    private var ad673Listener: AdListener? = null
    /**
     * Load callback for rewarded unit "5", created once in initAd673Listener. It shows the ad only
     * while sceneJob is active, that is, while the wait started by onPlayClick is still open.
     */
    private var sceneCallback: SceneManager.SceneCallback? = null

    // 预览时的插屏广告监听器。
    private var previewInterListener: AdListener? = null
    /**
     * Set inside the preview interstitial's pending callback and cleared again before
     * selectTemplate runs. selectTemplate and the return interstitial's onAdDisplayed also clear
     * it.
     */
    private var flagI = false

    // 返回二级页面时的插屏广告监听器
    private var mainInterListener: AdListener? = null
    var adDisplayed = false
    /**
     * Created in parseIntent and bound in setupDetailPager. It plays the selected page's preview
     * and is paused, stopped, resumed and released from the lifecycle methods here.
     */
    private var pagerController: DetailPagerController? = null
    /**
     * Set when openTemplate leaves the page. The next onResume passes it to setReplay and then
     * clears it, so the preview replays only after coming back from an opened template.
     */
    private var previewStarted = false
    /**
     * Index of the page shown in the adapter's list. It comes from the saved bundle or
     * TemplateManager, is clamped to 0 when negative, and is moved by onPageSelected and
     * onActivityResult.
     */
    private var currentPosition = 0

    // 记录点击后的模板实例
    private var currentItem: TemplateItem? = null

    // 当前页面展示的模板
    private var selectedItem: TemplateItem? = null
    private var templatePath: String? = ""
    /**
     * The "key_mv_from" intent extra. It decides in onCreate which cache reloads the list, and
     * openInstagram acts only when it is "from_share".
     */
    private var fromSource: String? = ""

    // 适配器，管理模板列表的展示。
    private var adapter: DetailVerticalAdapter? = null
    private var isPaused = false
    /**
     * Set when an ad is displayed so that the following onResume does not report another template
     * show; cleared at the end of every full onResume.
     */
    private var returnedFromAd = false

    // 待执行的广告回调
    private var pendingAdCallback: Runnable? = null
    /**
     * VIP state as last seen. onResume compares it with the current value to detect a switch to
     * VIP and call refreshAfterVip, then stores the new value.
     */
    private var isVip = false
    /**
     * From the "detail_height" extra, or Int.MAX_VALUE when it is missing. onTemplatesLoaded waits
     * until the content's bottom is at or below this value before building the pager, so without
     * the extra the first layout change already qualifies.
     */
    private var detailHeight = 0
    private var detailReport: DetailReport? = null
    /**
     * Read from the saved bundle in onCreate, so it is non-null only when the activity is
     * recreated. When it is set, onTemplatesLoaded builds the pager at once instead of waiting for
     * a layout change.
     */
    private var groupName: String? = null

    /**
     * Interstitial unit chosen in onResume from the name of the activity the user returned from.
     * Only onResume writes it, so a return from an unlisted activity keeps the earlier code;
     * initNormalAdListener checks it before following up with unit "88".
     */
    var adScenesCode: String? = null
        private set
    /**
     * Created on the first share. Its cancel callback tears down the download scope, the exporter
     * and the dialog, and sets downloadCancelled so a download that still finishes does not go on
     * to watermarking.
     */
    internal var downloadDialog: DownloadProgressDialog? = null
    private var downloadCancelled = false
    /**
     * Scope returned by DownloadManager.download for the share download. It is cancelled from the
     * dialog's cancel, or with an "activity destroy" CancellationException in onDestroy.
     */
    private var downloadScope: CoroutineScope? = null

    // 视频导出器。
    private var exporter: VideoExporter? = null

    // 分享弹窗。
    private var shareDialog: VideoShareDialog? = null
    /**
     * Answers free or locked for each template. isFree drives the paid/free analytics, and
     * isLocked, through isBiddingEmpty, decides whether the rewarded ad is required.
     */
    private var globalBiddingRecord = GlobalBiddingTemplateRecord()
    /**
     * Callback for loading unit "88" after a return interstitial; dismissAllDialogs drops the
     * reference.
     */
    var pendingSceneCallback: SceneManager.SceneCallback? = null
    private var vipDialog: VipGuideDialog? = null

    // ViewPager 的页面变化监听
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    // 已加载的页面位置集合。
    private var loadedTemplateIds = HashSet<Int>()
    /**
     * Set when the preview interstitial or the rewarded ad is displayed, and cleared when it is
     * hidden or when dialogs are dismissed. pageRunnable treats it still being true 2 s later as a
     * lost hide callback.
     */
    private var pendingSceneRetry = false
    private var returnedFromEdit = false
    /**
     * Unit reported in the ad_callback_missing event; filled from loadedAdUnit each time an ad is
     * displayed.
     */
    private var adUnit: AdUnit? = null


    // Ads shown on this page and whether one is on screen, for the delayed ad check
    // (checkAdAfterDelay).
    internal var adCount = 0
    internal var isShowAD = false

    /**
     * Read-only access to currentItem, the template last tapped, for other classes in the module.
     */
    internal val currentTemplateItem: TemplateItem?
        get() = currentItem

    /**
     * 检查广告回调是否丢失
     * 作用：如果广告回调未触发，执行重试逻辑。
     */
    private val pageRunnable: Runnable = object : Runnable {
        // Runs 2 s after an ad is displayed. If the hide callback has not cleared
        // pendingSceneRetry by then, it waits until this activity is at the top of its task and
        // the tapped template is still the one shown, reports ad_callback_missing and opens the
        // template directly. Once the flag is cleared it does nothing and stops rescheduling.
        override fun run() {
            if (pendingSceneRetry) {
                if (isTopActivity(this@DetailVerticalAct) && currentItem == selectedItem) {
                    pendingSceneRetry = false
                    val properties = mapOf(
                        "adunit_id" to (adUnit?.param?.unitId ?: ""),
                        "subChlName" to (adUnit?.sourceName ?: ""),
                        "chlType" to (adUnit?.channelType?.name ?: ""),
                        "adType" to (adUnit?.adType?.name ?: ""),
                        "realAdType" to (adUnit?.adType?.name ?: ""),
                    )
                    AnalyticsTracker.trackEventWithParams("ad_callback_missing", properties)
                    if (hasTemplate()) {
                        // afterAd false lets selectTemplate open the template without needing
                        // flagI or flagC.
                        selectTemplate(currentItem!!, false)
                    }
                } else {
                    // Checks again every 2 s while the page is covered or another template is
                    // shown, so the retry fires only when the user is back on the same page.
                    mHandler?.postDelayed(this, 2000)
                }
            }
        }
    }

    // 分享时下载的原视频路径
    var shareVideoPath = ""
        private set

    // 分享时的存储路径
    var exportPath = ""

    /**
     * Shows vLandscape only for an exact "16:9" ratio; null and any other string hide it.
     */
    private fun applyVideoRatioVisibility(item: TemplateItem) {
        if (TextUtils.equals(item.videoRatio, "16:9")) {
            binding.vLandscape.visibility = View.VISIBLE
        } else {
            binding.vLandscape.visibility = View.GONE
        }
    }

    /**
     * Creates the loading dialog lazily once and reuses it afterwards; does nothing if the
     * activity is already destroyed.
     */
    private fun showLoadingDialog() {
        if (isActivityDestroyed()) return
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (isActivityDestroyed() && isFinishing) return
        loadingDialog?.show()
    }

    private fun showLottieLoading() {
        with(binding.lottieLoadingDetail) {
            visibility = View.VISIBLE
            playAnimation()
        }
    }

    /**
     * Creates the VIP guide dialog once with an empty listener and shows the same instance on
     * later calls.
     */
    internal fun showVipDialog() {
        if (vipDialog == null) {
            vipDialog = VipGuideDialog(this, object : VipGuideDialog.Listener {})
        }
        vipDialog?.show()
    }

    /**
     * Marks the page as leaving through dismissAllDialogs, then routes to the subscribe page with
     * source passed as "open_from".
     */
    private fun openSubscribe(source: String) {
        dismissAllDialogs()
        val subscribePage = ArouterHelper
            .getInstance()
            .build("/other/subscribe")
            .withString("open_from", source)
        ActivityRouter.navigate(subscribePage, this)
    }

    /**
     * Sends a media-scanner broadcast for the file so that the copied video shows up in gallery
     * apps.
     */
    private fun scanMediaFile(path: String) {
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = File(path).toUri()
        })
    }

    /**
     * Checks currentItem, the template last tapped, not selectedItem, the page currently shown.
     */
    private fun hasTemplate(): Boolean {
        if (currentItem == null) return false
        return true
    }

    /**
     * Shares the previewed template as a watermarked video and reuses whatever is already on disk.
     * The file name is the URL's last segment without the query, so ".../a/b.mp4?x=1" gives
     * "b.mp4", stored under template_share with its marked copy under template_share_mark. An
     * existing marked copy is shared at once; otherwise the raw video is downloaded if needed and
     * appendWaterMarkOnVideoAndShare does the rest.
     */
    private fun shareTemplate() {
        if (selectedItem == null || selectedItem!!.videoPreviewUrl.isNullOrEmpty()) return
        AnalyticsTracker.trackEventWithParam(
            "template_preview_share",
            "templates",
            "${selectedItem!!.groupName}_${selectedItem!!.fileName}"
        )
        downloadCancelled = false
        val sourcePath = getPreviewVideoPath(selectedItem!!)
        val videoPath = sourcePath.substringAfterLast("/").substringBefore("?")
        getString(HomeStrings.share_content)
        var savePath = SavePathUtils.getSavePath() ?: return
        // When the save directory does not exist, every "." in its path becomes "_", so
        // "/data/com.app/files" becomes "/data/com_app/files".
        if (!File(savePath).exists()) savePath = savePath.replace(".", "_")
        shareVideoPath = "$savePath/template_share/$videoPath"
        val markedPath = "$savePath/template_share_mark/$videoPath"
        // The gallery directory is joined to the file name without adding a separator.
        exportPath = MediaStoreUtils.getGalleryDir() + videoPath
        if (File(markedPath).exists()) {
            showShareDialog(markedPath)
            return
        }
        // The dialog and its cancel callback are built once; later shares only reset the progress
        // to 0.
        if (downloadDialog == null) {
            downloadDialog = DownloadProgressDialog(this)
            downloadDialog!!.setCallback(object : DownloadProgressDialog.Callback {
                override fun onCancel() {
                    downloadScope?.cancel()
                    DownloadManager.cancel(shareVideoPath)
                    downloadCancelled = true
                    exporter?.release()
                    exporter = null
                    downloadDialog!!.dismiss()
                    downloadScope = null
                }
            })
        } else {
            downloadDialog!!.setProgress(0, 0)
        }
        // Downloads when either the raw file or the gallery copy is missing. If both exist it goes
        // straight to watermarking with afterDownload false, so the bar then runs from 0 to 100
        // instead of from 90.
        if (!File(exportPath).exists() || !File(shareVideoPath).exists()) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show(this, getString(HomeStrings.share_no_network))
                return
            }
            downloadDialog!!.show()
            downloadScope = DownloadManager.download(sourcePath, shareVideoPath, object :
                FileWriteCallback {
                override fun onFailure(error: String?) {
                    downloadDialog?.dismiss()
                }

                // downloadCancelled keeps a cancel from the dialog from continuing into
                // watermarking.
                override fun onFinish(url: String?) {
                    if (!downloadCancelled) {
                        appendWaterMarkOnVideoAndShare(shareVideoPath, markedPath, true)
                    }
                }

                override fun onProgress(url: String?, progress: Int) {
                    // The download fills the first 90% of the bar using integer math, so progress
                    // 55 shows as 49; watermarking fills the last 10%.
                    downloadDialog?.setProgress(progress * 9 / 10, 0)
                }

                override fun onStart() {}
            })
        } else {
            appendWaterMarkOnVideoAndShare(shareVideoPath, markedPath, false)
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Stores the item at currentPosition as selectedItem and reports its show, then builds the
     * pager either at once (restored activity) or once the content view's bottom reaches
     * detailHeight. setListener runs right away in both cases, before the pager exists when it
     * waits for layout.
     */
    private fun onTemplatesLoaded(list: ArrayList<TemplateItem>?) {
        dismissLoadingDialog()
        if (list != null && list.size > currentPosition) {
            trackTemplateShow(list[currentPosition])
            selectedItem = list[currentPosition]
        }
        val content = findViewById<View>(GuideIds.detail_content)
        if (groupName != null) {
            setupViewPager(content, list)
        } else {
            content.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                private val newRect = Rect()
                private val oldRect = Rect()

                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    newRect.set(left, top, right, bottom)
                    oldRect.set(oldLeft, oldTop, oldRight, oldBottom)
                    LogUtil.d(
                        "DetailVerticalActPage",
                        "onLayoutChange, bottom: ${newRect.bottom.toFloat()}, height=$detailHeight"
                    )
                    // A layout whose bottom is at or above the limit passes. The listener removes
                    // itself first so the pager is set up only once, since later layout passes
                    // would otherwise rebuild it.
                    if (newRect.bottom <= detailHeight) {
                        content.removeOnLayoutChangeListener(this)
                        setupViewPager(content, list)
                    }
                }
            })
        }
        setListener()
    }

    /**
     * Reports at most one of the two events, with VIP templates taking precedence; a free template
     * that is not VIP reports nothing.
     */
    private fun trackTemplateShow(item: TemplateItem) {
        if (item.isNeedSubscribe) {
            AnalyticsTracker.trackEvent("template_vip_show")
        } else if (!globalBiddingRecord.isFree(item)) {
            AnalyticsTracker.trackEvent("template_paid_show")
        }
    }

    /**
     * Sizes the pager to the measured content view, so it must run after layout, which
     * onTemplatesLoaded arranges. The status bar spacer is resized when no default height is known
     * or the notch height differs from it.
     */
    private fun setupViewPager(view: View, list: ArrayList<TemplateItem>?) {
        with(binding.vpContainer) {
            (layoutParams as ConstraintLayout.LayoutParams).let {
                it.width = view.width
                it.height = view.height
                layoutParams = it
            }
            setupAdapter(list)
            if (Const.STATUS_HEIGHT_DEFAULT == null
                || getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT
            ) {
                binding.vStatusBar.layoutParams.height = getStatusBarHeightNotch()
            }
            setupDetailPager(list)
            pagerController?.setReplay(false)
            pagerController?.resume()
        }
    }

    /**
     * Binds the controller to this host before giving it data, then points both the displayed
     * position and the playing position at currentPosition.
     */
    private fun setupDetailPager(list: List<TemplateItem>?) {
        pagerController?.bind(this)
        pagerController?.setData(list)
        pagerController?.setCurrentPosition(currentPosition)
        pagerController?.setPlayPosition(currentPosition)
    }

    /**
     * Shows the Lottie loader and adjusts the pager's inner RecyclerView (child 0 of ViewPager2)
     * before the null check, so a null list leaves the loader showing with no adapter. The adapter
     * gets a copy of the list. The page change callback registered here keeps currentPosition,
     * selectedItem, the title and the buttons in step with the pager.
     */
    private fun setupAdapter(list: List<TemplateItem>?) {
        showLottieLoading()
        (binding.vpContainer.getChildAt(0)).overScrollMode =
            View.OVER_SCROLL_NEVER
        (binding.vpContainer.getChildAt(0) as ViewGroup).clipChildren = false

        if (list == null) return
        val newList = list.toMutableList()
        adapter = DetailVerticalAdapter(
            newList,
            Designer.getDesigners(),
            object : DetailVerticalAdapter.Listener {
                override fun isScrollLocked(): Boolean = false

                override fun onDesignerClick() {
                    //结束拖拽
                    binding.vpContainer.endFakeDrag()
                    openInstagram()
                }

                override fun isHostDestroyed(): Boolean = isActivityDestroyed()
            },
            binding.tvBtn
        ).apply {
            setStatusBarHeight(getStatusBarHeightNotch())
        }
        //设置标题
        adapter?.data?.takeIf { it.size > currentPosition }?.let { currentList ->
            val firstItem = currentList[currentPosition]
            this.setTitle(firstItem)
            trackTemplateShown()
            LogUtil.d("DetailVerticalActPage", "init group name = ${firstItem.groupName}")
        }
        with(binding.vpContainer) {
            adapter = this@DetailVerticalAct.adapter
            // Keeps two pages on each side attached, so neighbouring previews are already laid out
            // before they are swiped to.
            offscreenPageLimit = 2
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    val detailAdapter = this@DetailVerticalAct.adapter
                    //是否是 AI 工具的专辑
                    val isAiKind = detailAdapter?.data?.any { it.isAiTool } == true
                    var trackEventName = "template_preview_slide"
                    if (isAiKind) trackEventName = "tools_preview_slide"
                    // Direction is judged against the old currentPosition, which is only updated
                    // further down, so moving from 3 to 4 reports "up".
                    if (currentPosition < position) {
                        AnalyticsTracker.trackEventWithParam(trackEventName, "function", "up")
                    } else if (currentPosition > position) {
                        AnalyticsTracker.trackEventWithParam(trackEventName, "function", "down")
                    }
                    //显示/隐藏滚动按钮
                    val data = detailAdapter?.data
                    // The guide arrow is hidden only on the last page; with null data it stays
                    // visible.
                    binding.detailGuideArrow.visibility =
                        if (data != null && position == data.size - 1) View.GONE else View.VISIBLE

                    //判断是否是相同item
                    if (currentPosition != position && position != -1 && data != null
                        && currentPosition < data.size && position < data.size
                    ) {
                        // A new page starts a fresh rewarded close cycle, so handleAdClosed's
                        // toggle begins again from false.
                        rewardPending = false
                        currentPosition = position
                        val item = data[position]
                        //UI、显示统计
                        setTitle(item)
                        updateButtons(item)
                        detailAdapter.setCurrentPosition(currentPosition)
                        selectedItem = item
                        LogUtil.d("DetailVerticalActPage", "selected group name = ${item.groupName}")
                        trackTemplateShown()
                        trackTemplateShow(item)
                    }
                    if (binding.vBtnBg.visibility == View.VISIBLE)
                        applyBottomMargin(binding.vBtnBg)
                }
            }

            registerOnPageChangeCallback(pageChangeCallback!!)
            // Ends any leftover fake drag first, because the jump below runs only when no fake
            // drag is active; the jump itself is not animated.
            endFakeDrag()
            if (!isFakeDragging) {
                setCurrentItem(currentPosition, false)
            }
            postDelayed({
                this.requestTransform()
            }, 100L)

            // Redraws the buttons for the start page here because onPageSelected ignores a
            // position equal to currentPosition.
            if (currentPosition < list.size) {
                updateButtons(list[currentPosition])
            }
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. The dialog is built once with this
     * activity as its listener and is pointed at the new path on each call.
     */
    private fun showShareDialog(path: String) {
        if (isFinishing || isDestroyed) return
        if (shareDialog == null) {
            shareDialog = VideoShareDialog(this)
            shareDialog!!.setListener(this)
        }
        shareDialog?.setVideoPath(path)
        shareDialog?.show()
    }

    /**
     * Sends the template to its editor: AI video categories and isQWenMulit items get their own
     * routes, and the rest go through TemplateNavigator. PageStateHelper.onLeave and
     * previewStarted mark the page as left, so the next onResume replays the preview.
     */
    private fun openTemplate(item: TemplateItem) {
        // dismissAllDialogs also sets isLeaving, which makes onPause release the players once the
        // new page covers this one.
        dismissAllDialogs()
        if (!isOpeningTemplate) {
            isOpeningTemplate = true
            templatePath = ""
            PageStateHelper.onLeave(this)
            previewStarted = true
            AnalyticsTracker.trackEvent(
                if (item.isAiTool) "tools_preview_click_success"
                else "template_preview_click_success"
            )
            IaaActivityTracker.onTemplateEnter()
            if (item.category.isAiVideo()) {
                val page = ArouterHelper.getInstance()
                    .build("/edit/aiphoto_ai_video_hug")
                    .withParcelable("key_mv_entry_info", item)
                ActivityRouter.navigate(page, this)
                return
            }

            if (item.isQWenMulit()) {
                val page = ArouterHelper.getInstance()
                    .build("/edit/aiphotograph_ai_video_edit")
                    .withParcelable("key_mv_entry_info", item)
                ActivityRouter.navigate(page, this)
                return
            }

            TemplateNavigator.navigate(item, this)
        }
        // The AI video and multi-photo branches return early, so only the TemplateNavigator path
        // and calls made while an open is already in progress reach this record.
        TemplateHistory.getInstance().record(item)
    }

    /**
     * Rejects templates whose group has no English name from GroupNameUtils, logging an error and
     * returning. With afterAd true it opens only if an ad path set flagI or flagC, and it clears
     * both, so one ad leads to at most one open. With afterAd false it goes straight to
     * openTemplate.
     */
    private fun selectTemplate(item: TemplateItem, afterAd: Boolean) {
        lastOpenedItem = item
        // 验证路径
        if (GroupNameUtils.getEnName(item.groupName) == null) {
            LogUtil.e("DetailVerticalActPage", "group En Name is null")
            return
        }
        val path = item.localPath
        LogUtil.d("DetailVerticalActPage", "Path $path")
        templatePath = path
        if (afterAd) {
            if (flagI || flagC) {
                flagI = false
                flagC = false
                openTemplate(item)
            }
        } else {
            openTemplate(item)
        }
    }

    /**
     * Resets the button to the "make video" state, then shows the ad tag icon only for templates
     * that isBiddingEmpty marks as locked. A null item leaves the buttons unchanged.
     */
    private fun updateButtons(item: TemplateItem?) {
        if (item == null) return
        with(binding) {
            tvBtn.visibility = View.VISIBLE
            vBtnBg.visibility = View.VISIBLE
            vTouchMask.visibility = View.VISIBLE
            ivBtn.visibility = View.GONE
            tvBtn.text = resources.getString(HomeStrings.make_video)
            if (!globalBiddingRecord.let { isBiddingEmpty(it, item) }) {
                ivBtn.visibility = View.GONE
            } else {
                ivBtn.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@DetailVerticalAct,
                        GuideImageRes.ic_ad_tag
                    )
                )
                ivBtn.visibility = View.VISIBLE
            }
        }
    }

    private fun onPageDestroy() {
    }

    /**
     * Builds the templates value from the group name with spaces replaced by underscores plus the
     * resId, so group "Summer Fun" with id 12 gives "Summer_Fun_12"; a null group becomes "none".
     * AI tools, AI video and other templates each report their own event.
     */
    private fun trackTemplateShown() {
        adapter?.data?.takeIf { it.size > currentPosition }?.let { list ->
            val item = list[currentPosition]
            val groupName = item.groupName ?: "none"
            val tid = item.resId
            val templates = "${groupName.replace(" ", "_")}_${tid}"
            val properties = hashMapOf("templates" to templates)
            if (item.isAiTool)
                AnalyticsTracker.trackEventWithParams("tools_templates_show", properties)
            else if (item.category.isAiVideo())
                AnalyticsTracker.trackEventWithParams("aivideo_template_preview_show", properties)
            else
                AnalyticsTracker.trackEventWithParams("template_preview_show", properties)
        }
    }

    /**
     * Creates all three ad listeners, then for non-VIP users preloads units "14" and "5" once the
     * looper is idle. The idle handler returns false, so it runs only once.
     */
    private fun initAds() {
        initAd673Listener()
        initPreviewInterListener()
        initNormalAdListener()
        if (isVip) return
        Looper.myQueue().addIdleHandler {
            if (!AdManager.hasCache("14")) {
                AdManager.load("14", null)
            }
            if (!AdManager.hasCache("5")) {
                AdManager.load("5", null)
            }
            false
        }
    }

    /**
     * Subscribes to "vip_live_bus_change" for this activity's lifecycle, so only a true value
     * triggers refreshAfterVip, then wires the play, back and report buttons.
     */
    private fun setListener() {
        LiveEventBus.get<Boolean>("vip_live_bus_change").observe(this) {
            if (it) {
                refreshAfterVip()
            }
        }
        with(binding) {
            val dv = this
            this.vBtnBg.setOnClickListener { v: View ->
                this@DetailVerticalAct.onPlayClick(dv, v)
            }
            ivBack.applyPressFeedback().setOnClickListener { v: View ->
                this@DetailVerticalAct.onBackClick(v) //关闭页面
            }
            detailReport = DetailReport(this@DetailVerticalAct)
            // The report menu gets selectedItem through a lambda, so it reads the page shown at
            // the moment of the tap.
            detailReport!!.setupMoreButton(
                ivReport, true,
                { selectedItem },
                emptyDesignerProvider,
                noOpAction
            )
        }
    }

    /**
     * Handles the main button. After debounce, network and bounds checks it reports a click,
     * stores the tapped item in currentItem and picks a path. VIP templates open when the user has
     * VIP template access or an unlock is available, and go to subscribe otherwise. Locked
     * templates wait for rewarded unit "5". Other templates try interstitial "14" for non-VIP
     * users, and otherwise open directly.
     */
    private fun onPlayClick(binding0: DetailVerticalBinding, view: View) {
        if (!ClickUtils.isClickable()) return
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(applicationContext, getString(HomeStrings.network_error))
            return
        }
        // Returns when currentPosition is past the end, such as index 5 in a 5-item list. A null
        // adapter or null data falls through, and the let below then does nothing.
        if (adapter?.data != null && currentPosition >= adapter?.data!!.size) return
        adapter?.data?.get(currentPosition)?.let { item ->
            LogUtil.d(
                "DetailVerticalActPage",
                "Temp task type: ${
                    AiFaceState.getTaskType()
                }"
            )

            val groupName = item.groupName ?: "none"
            val tid = item.resId
            val templates = "${groupName.replace(" ", "_")}_${tid}"
            val properties = mapOf("templates" to templates)
            if (item.isAiTool) {
                AnalyticsTracker.trackEventWithParams("tools_preview_click", properties)
            } else if (item.category.isAiVideo()) {
                AnalyticsTracker.trackEventWithParams("aivideo_template_preview_click", properties)
            } else {
                AnalyticsTracker.trackEventWithParams("template_preview_click", properties)
            }
            currentItem = item

            if (item.isNeedSubscribe) {
                AnalyticsTracker.trackEvent("template_vip_click")
                if (!AppSpConfig.hasVipTemplateAccess()) {
                    if (!UnlockManager.canUnlock(false)) {
                        this.openSubscribe("secpage_vip_template")
                    } else {
                        selectTemplate(item, false)
                    }
                } else {
                    selectTemplate(item, false)
                }
                return
            }
            if (!globalBiddingRecord.isFree(item)) {
                AnalyticsTracker.trackEvent("template_paid_click")
            } else {
                AnalyticsTracker.trackEvent("template_free_click")
            }
            // For a locked template, a loading dialog and a sceneJob that never finishes by itself
            // mark the wait, which sceneCallback ends. A cached ad that can show is shown and the
            // wait closed here; with no cache a load starts; a cache that cannot show is treated
            // as a network error.
            if (isBiddingEmpty(globalBiddingRecord, item)) {
                binding0.pv.setShowBuffering(0)
                dismissLoadingDialog()
                showLoadingDialog()
                // 等待激励广告加载，由 sceneCallback 或取消结束
                sceneJob = lifecycleScope.launch {
                    adWaiting = true
                    awaitCancellation()
                }
                initAd673Listener()
                if (AdManager.canShow("5")) {
                    AdManager.showRewarded("5", ad673Listener!!)
                    // Right after the rewarded ad starts, non-face categories call showInterAd,
                    // which opens only if flagI or flagC is already set. Face categories pause the
                    // preview instead.
                    if (currentItem != null && !currentItem!!.category.isAiFace()) {
                        showInterAd()
                    } else {
                        pagerController?.pause()
                    }
                    sceneJob?.cancel()
                    sceneJob = null
                    onAdDismissed()
                } else if (!AdManager.hasCache("5")) {
                    AdManager.load("5", sceneCallback)
                } else {
                    ToastUtil.show(applicationContext, getString(HomeStrings.network_error))
                    sceneJob?.cancel()
                    sceneJob = null
                    onAdDismissed()
                }
                // Preloads unit "40" when it has no cache, whichever branch above was taken.
                if (!AdManager.hasCache("40")) {
                    AdManager.load("40", null)
                }
            } else if (!isVip) {
                initPreviewInterListener()
                // The interstitial is tried when "14" is enabled and either "14" or "134" can
                // show, but the show call always names "14".
                if (AdManager.isEnabled("14")
                    && (AdManager.canShow("14") || AdManager.canShow("134"))
                ) {
                    AdManager.showInterstitial("14", previewInterListener)
                    // In both branches the open itself comes from previewInterListener:
                    // onAdDisplayed stores a pending callback, and onAdHidden or onAdShowFailed
                    // runs it.
                    if (currentItem != null && !currentItem!!.category.isAiFace()) {
                        showInterAd()
                        return
                    }
                    pagerController?.pause()
                } else {
                    // With no interstitial available the template opens now, and a no-ad result is
                    // reported with reason "free" or "paid".
                    selectTemplate(item, false)
                    val reason = if (globalBiddingRecord.isFree(item)) "free" else "paid"
                    AnalyticsTracker.trackEventWithParam(
                        "template_makevideo_noad", "cause", reason
                    )
                    ServerRequestManager.getInstance()
                        .reportAdResult(0, currentItem?.resId, 1, categoryName(currentItem))
                }
            } else {
                selectTemplate(item, false)
            }
        }
    }

    /**
     * Records back position 2 before finishing; finish also returns the shown template's id to the
     * caller.
     */
    private fun onBackClick(view: View) {
        AnalyticsTracker.trackEvent("template_preview_back_position")
        PageFlowManager.setBackPosition(2)
        dismissAllDialogs()
        finish()
    }

    /**
     * Titles longer than 20 characters are cut to their first 20 plus an ellipsis, so a
     * 25-character title shows as 21 characters.
     */
    private fun setTitle(item: TemplateItem) {
        var name: String? = TemplateTitleUtils.getTitle(item)
        if (!TextUtils.isEmpty(name) && name!!.length > 20) {
            name = name.substring(0, 20) + "…"
        }
        binding.tvTitle.text = name
    }

    /**
     * Acts only for pages opened with "from_share". It opens the profile link of the current
     * page's designer, using designerName from the adapter.
     */
    fun openInstagram() {
        if (TextUtils.equals("from_share", fromSource)) {
            AnalyticsTracker.trackEvent("createPage_follow_click")
            if (currentPosition >= 0 && currentPosition < adapter?.data?.size!!) {
                val designerName: String? = adapter?.getDesigner(currentPosition)?.designerName
                LinkUtils.openUrl(
                    this,
                    "http://instagram.com/_u/$designerName"
                )
            }
        }
    }

    /**
     * Has three outcomes. With no watermark needed, the raw video is copied to the gallery and
     * shared. With no marked file yet, WaterMarkUtils builds one and the finish callback copies,
     * scans and shares it. With a marked file already present, it is copied, scanned and shared at
     * once. exportPath is replaced whenever copyToGallery returns a path.
     */
    fun appendWaterMarkOnVideoAndShare(originalVideoPath: String, markedVideoPath: String, afterDownload: Boolean) {
        if (!WaterMarkConfig.getInstance().needWaterMark(this)) {
            downloadDialog?.dismiss()
            val galleryPath = MediaStoreUtils.copyToGallery(
                this,
                originalVideoPath,
                this.exportPath,
                MediaStoreUtils.VIDEO_TYPE
            )
            if (galleryPath != null) {
                this.exportPath = galleryPath
            }
            scanMediaFile(this.exportPath)
            showShareDialog(originalVideoPath)
        } else {
            if (!File(markedVideoPath).exists()) {
                exporter = WaterMarkUtils.addWaterMark(
                    this, originalVideoPath, markedVideoPath,
                    { progress ->
                        downloadDialog?.setProgress(if (afterDownload) 90 + progress / 10 else progress, 0L)
                    },
                    { //onFinish
                        // A false flag is the path that copies and shares the marked video and
                        // deletes the raw download; a true flag deletes the partial marked file
                        // instead.
                        if (!it) {
                            val galleryPath = MediaStoreUtils.copyToGallery(
                                this@DetailVerticalAct,
                                markedVideoPath,
                                exportPath, MediaStoreUtils.VIDEO_TYPE
                            )
                            if (galleryPath != null) {
                                exportPath = galleryPath
                            }
                            scanMediaFile(
                                exportPath
                            )
                            showShareDialog(markedVideoPath)
                            if (File(originalVideoPath).exists()) {
                                File(originalVideoPath).delete()
                            }
                        } else if (File(markedVideoPath).exists()) {
                            File(markedVideoPath).delete()
                        }
                        downloadDialog?.dismiss()
                        exporter = null
                    },
                    { i, message ->
                        downloadDialog?.dismiss()
                        exporter = null
                    }
                )
            } else {
                downloadDialog?.dismiss()
                val galleryPath = MediaStoreUtils.copyToGallery(
                    this,
                    markedVideoPath,
                    exportPath, MediaStoreUtils.VIDEO_TYPE
                )
                if (galleryPath != null) {
                    exportPath = galleryPath
                }
                scanMediaFile(
                    exportPath
                )
                showShareDialog(markedVideoPath)
                if (File(originalVideoPath).exists()) {
                    File(originalVideoPath).delete()
                }
            }
        }

    }

    /**
     * Closes the wait UI by hiding the loading dialog and restoring buffering mode 2, which
     * onPlayClick replaced with 0 while waiting.
     */
    fun onAdDismissed() {
        dismissLoadingDialog()
        binding.pv.setShowBuffering(2)
    }

    /**
     * Does not open anything by itself: it calls selectTemplate with afterAd true, which opens
     * only when flagI or flagC is set. currentItem must be non-null or the !! throws.
     */
    fun showInterAd() {
        selectTemplate(currentItem!!, true)
    }

    /** The ad facade does not hand out the unit it showed; the watchdog reports empty fields. */
    private fun loadedAdUnit(): AdUnit? = null

    internal fun buildTemplateParam(item: TemplateItem?): String = categoryName(item)

    /**
     * Makes sure the rewarded listener exists before showing unit "5". No load or canShow check
     * happens on this path.
     */
    internal fun showRewardAd() {
        initAd673Listener()
        AdManager.showRewarded("5", ad673Listener)
    }

    /**
     * Maps the template category to the label sent with reportAdResult; a null item or an unlisted
     * category gives "unknown".
     */
    private fun categoryName(item: TemplateItem?): String {
        val categoryName = when {
            item?.category == Const.CATEGORY_FACE_DRIVEN_ALG -> "sFaceDrivenType"
            item?.category == Const.CATEGORY_FACE_FUSION ||
                item?.category == Const.CATEGORY_MULTI_FACE_FUSION -> "FaceFusionType"
            item?.category == Const.CATEGORY_AIGC_DRIVEN -> "AiGcType"
            item?.category == Const.CATEGORY_AI_PHOTOGRAPH -> "AiPhotoType"
            item?.category == Const.CATEGORY_TENCENT_DRIVEN -> "TencentDrivenType"
            item?.category == Const.CATEGORY_LIVE_PORTRAIT -> "LivePortraitType"
            else -> "unknown"
        }
        return categoryName
    }

    override fun getVideoContainer(): ConstraintLayout = binding.cvVideoContainer

    /**
     * Does the same as hideLottieLoading, reached through the DetailPageHost interface.
     */
    override fun hideLoading() {
        val lottieView = getLoadingView()
        lottieView.visibility = View.GONE
        lottieView.cancelAnimation()
    }

    /**
     * Resets buffering mode to 2 every time the player is fetched, so the controller always
     * receives the player in that state.
     */
    override fun getPlayerView(): PlayerView {
        binding.pv.setShowBuffering(2)
        return binding.pv
    }

    override fun onPlayerIdle() {
    }

    override fun getViewPager(): ViewPager2 = binding.vpContainer

    /**
     * Calls onUserTouch for every touch event before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onUserTouch()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the top activity of the first task returned by getRunningTasks(1) with this class's
     * name; an empty list gives false. pageRunnable uses it to wait until the user is back on this
     * page.
     */
    fun isTopActivity(context: Context): Boolean {
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos = am.getRunningTasks(1)
        if (runningTaskInfos.isNotEmpty()) {
            val topActivity = runningTaskInfos[0].topActivity
            return topActivity?.className == context.javaClass.name
        }
        return false
    }

    /**
     * Returns the shown template's resId as a string under "current_item_key". With no selected
     * item, string templating turns the null into "null".
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("current_item_key", "${selectedItem?.resId}")
        setResult(Activity.RESULT_OK, intent)
        RecommendManager.detach(this)
        super.finish()
    }

    override fun onUserTouch() {
    }

    /**
     * Applies the ratio layout and the landscape marker, then passes getVideoRatio's value to the
     * AspectRatioFrameLayout found inside the player view, for example 16/9 for "9:16".
     */
    override fun updateVideoLayout(data: TemplateItem) {
        val ratio = getVideoRatio(data.videoRatio)
        applyRatioLayout(binding.cvVideoContainer, binding.pv, binding.vBtnBg, data.videoRatio)
        applyVideoRatioVisibility(data)
        val flyApsectRatio =
            binding.pv.findViewById<AspectRatioFrameLayout>(GuideIds.aspect_frame)
        flyApsectRatio.setAspectRatio(ratio)
    }

    override fun getLoadingView(): LottieAnimationView {
        return binding.lottieLoadingDetail
    }

    /**
     * On result code 5 the pager stops and the cached groups are searched for the group named in
     * the result. The pager is then rebuilt on that group, with currentPosition at the returned
     * template id. A template id of -1 stops before any reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        LogUtil.d("DetailVerticalActPage", "onActivityResult")
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == 5) {
            binding.vpContainer.endFakeDrag()
            returnedFromEdit = true
            pagerController?.stop()
            val templateId = intent?.getIntExtra("template_id", -1)
            val groupName = intent?.getStringExtra("template_group_name")
            if (templateId == -1) return
            val newList = ArrayList<TemplateItem>()
            TemplateSourceManager.getInstance().getCachedGroupBeanList(this@DetailVerticalAct, {
                // The callback may arrive after the activity is gone, so it stops then and also
                // when the cache is empty.
                if (isActivityDestroyed()) return@getCachedGroupBeanList
                if (it.isEmpty()) return@getCachedGroupBeanList
                it.forEach {
                    it.resourceList?.forEach {
                        if (groupName == (it.groupName)) {
                            val item = it
                            newList.add(item)
                            if (templateId == item.resId) {
                                AnalyticsTracker.trackEventWithParams(
                                    "template_preview_show",
                                    mapOf("templates" to "${item.groupName}_${item.resId}")
                                )
                                trackTemplateShow(item)
                                // newList.size - 1 is the index that the matching item has just
                                // been given in the new list.
                                this@DetailVerticalAct.currentPosition = newList.size - 1
                            }
                        }
                    }
                }
                // The old controller state and the old page callback are dropped before
                // setupAdapter registers a new callback, so only one callback stays registered.
                pagerController?.release()
                if (pageChangeCallback != null) {
                    binding.vpContainer.unregisterOnPageChangeCallback(pageChangeCallback!!)
                }
                setupAdapter(newList)
                setupDetailPager(newList)
                pagerController?.refresh()
                pagerController?.setReplay(true)
                pagerController?.resume()
            }, {
                isActivityDestroyed()
            })
        }
    }

    /**
     * A pending back-to-home flag is consumed here and records back position 1; otherwise position
     * 2 is recorded, as in onBackClick.
     */
    override fun onBackPressed() {
        if (PageFlowManager.isBackToHome()) {
            PageFlowManager.setBackPosition(1)
            PageFlowManager.setBackToHome(false)
        } else {
            AnalyticsTracker.trackEvent("template_preview_back_position")
            PageFlowManager.setBackPosition(2)
        }
        this.dismissAllDialogs()

        super.onBackPressed()
    }

    /**
     * parseIntent runs first, fills fromSource and currentPosition, and returns TemplateManager's
     * list. If that list is null and the saved bundle names a group, the list is fetched from the
     * tool cache or the group cache depending on fromSource; "from_promotion" and "from_share"
     * fetch nothing. Otherwise onTemplatesLoaded runs at once, even with a null list.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The flag is cleared before the tip is shown, so the tip appears only on the first entry.
        // It is posted to the decor view so it shows after the window is attached, for 5 s.
        if (AppSpConfig.isFirstDetailEnter()) {
            AppSpConfig.setFirstDetailEnter(false)
            window.decorView.post {
                TipPopup.show(this, StringRes.first_entry_tip, 5000L)
            }
        }
        binding = DetailVerticalBinding.bind(layoutInflater.inflate(HomeLayout.activity_detail_vertical, null))
        setContentView(binding.root)
        var list: ArrayList<TemplateItem>? = parseIntent(bundle)
        groupName = bundle?.getString("detail_group_name")
        if (list == null && groupName != null) {
            when (fromSource) {
                "from_ai_tool" -> {
                    ServerRequestManager.getInstance()
                        .getCachedToolsData(this@DetailVerticalAct, {
                            if (isActivityDestroyed()) return@getCachedToolsData
                            val toolList = ArrayList((it?.aiLabGroupList ?: emptyList()).map { tool ->
                                tool.transform()
                            })
                            list = toolList
                            TemplateManager.setTemplateList(toolList)
                            onTemplatesLoaded(list)

                        }, {
                            if (isActivityDestroyed()) return@getCachedToolsData
                            LogUtil.d("DetailVerticalActPage", "Detail Local Data Failure")
                        })
                }

                "from_promotion" -> {
                }

                "from_share" -> {

                }

                else -> {
                    TemplateSourceManager.getInstance().getCachedGroupBeanList(
                        this@DetailVerticalAct,
                        {
                            // Only the first group whose name matches is used. If none matches,
                            // onTemplatesLoaded never runs and the page stays without a pager.
                            for (group in it) {
                                if (group.groupName != groupName) continue
                                val groupList = ArrayList(group.resourceList ?: mutableListOf())
                                list = groupList
                                TemplateManager.setTemplateList(groupList)
                                onTemplatesLoaded(list)
                                break
                            }
                        },
                        {
                            isActivityDestroyed()
                        }
                    )
                }
            }

        } else {
            onTemplatesLoaded(list)
        }
    }

    /**
     * Besides reading the intent, it attaches RecommendManager, creates the pager controller,
     * computes PAGE_TRANSLATE_X_MAX and sets up ads for non-VIP users, so onCreate calls it before
     * anything uses those. The position comes from the saved bundle when recreated and from
     * TemplateManager otherwise.
     */
    private fun parseIntent(bundle: Bundle?): ArrayList<TemplateItem>? {
        RecommendManager.attach(this)
        pagerController = DetailPagerController(application)
        this.detailHeight = intent.getIntExtra("detail_height", Int.MAX_VALUE)
        val screenRect = getScreenRect(this)
        // A 1080x1920 screen does not pass the test (1920 > 1920 is false), so it takes the second
        // formula: 1080 * 0.112 / 2 = 60.48. A 1440x2400 screen passes; its full-height 9:16 frame
        // is 1350 wide plus the 0.5 rounding term, so (1440 - 1350.5) / 4 / 0.875 ≈ 25.57.
        PAGE_TRANSLATE_X_MAX = if ((screenRect.width() / 9 * 16) > screenRect.height()) {
            ((ScreenUtils.getScreenWidth() - (screenRect.height() * 9 / 16 + 0.5)) / 4 / 0.875f).toFloat()
        } else {
            ScreenUtils.getScreenWidth() * 0.112f / 2
        }
        isVip = AppSpConfig.isVip(false)
        if (!isVip) {
            initAds()
        }
        this.fromSource = intent.getStringExtra("key_mv_from")
        val list: ArrayList<TemplateItem>? = TemplateManager.getTemplateList()
        if (bundle != null) {
            this.currentPosition = bundle.getInt("detail_position", 0)
        } else {
            this.currentPosition = TemplateManager.getPosition()
        }
        if (this.currentPosition < 0) {
            this.currentPosition = 0
        }
        return list
    }

    /**
     * Cancels background work, drops the ad listeners and the page callback, clears the shared
     * TemplateManager list, and releases the exporter, the dialogs and the pager controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        onPageDestroy()
        sceneGroupJob?.cancel()
        sceneGroupJob = null
        dismissLoadingDialog()
        if (pageChangeCallback != null) {
            binding.vpContainer.unregisterOnPageChangeCallback(pageChangeCallback!!)
        }
        rewardPending = false
        previewInterListener = null
        ad673Listener = null
        pageChangeCallback = null
        mainInterListener = null
        TemplateManager.clear()
        downloadScope?.cancel(CancellationException("activity destroy"))
        exporter?.release()
        shareDialog?.dismiss()
        shareDialog?.release()
        shareDialog = null
        downloadDialog?.dismiss()
        downloadDialog = null
        pagerController?.release()
    }

    /**
     * Pauses playback and any running export. When the page is being left, the players are
     * released 500 ms later unless the activity is destroyed by then.
     */
    override fun onPause() {
        LogUtil.d("DetailVerticalActPage", "onPause")
        super.onPause()
        PageFlowManager.setDetailPaused(true)
        PageFlowManager.setDetailResumed(false)
        isPaused = true
        adapter?.onPause()
        pagerController?.pause()
        if (isLeaving) {
            this.binding.vpContainer.postDelayed({
                if (!this.isActivityDestroyed()) {
                    adapter?.releasePlayer()
                }
            }, 500)
        }
        exporter?.pause()
    }

    /**
     * Preloads units "42", "30" and "116" for non-VIP users when they have no cache; "30" and
     * "116" also have to be enabled.
     */
    override fun onPostResume() {
        super.onPostResume()
        LogUtil.d("DetailVerticalActPage", "onPostResume")
        if (!AppSpConfig.isVip(false)) {
            if (!AdManager.hasCache("42")) {
                AdManager.load("42", null)
            }

            if (AdManager.isEnabled("30") && !AdManager.hasCache("30")) {
                AdManager.load("30", null)
            }

            if (AdManager.isEnabled("116") && !AdManager.hasCache("116")) {
                AdManager.load("116", null)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.d("DetailVerticalActPage", "onRequestPermissionsResult: ")
        // Only request 1100 with its first permission granted starts the share; a denial does
        // nothing here.
        if (requestCode == 1100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 处理权限已授予的情况
            shareTemplate()
        }
    }

    /**
     * Clears any leftover unlock on return, refreshes after a VIP upgrade and allows opening
     * again. When coming back from another flow it may show a return interstitial picked by the
     * returning activity's name and return early. Otherwise it resumes the preview, replaying it
     * if a template was opened, and reports a show unless this is the first resume or a return
     * from an ad.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.d("test unitID", "Detail onPause")
        PerfTracker.report("gx-custom-aigc-perf")
        if (PageFlowManager.isBackToDetail()) {
            if (UnlockManager.hasUnlockedTemplate()) {
                UnlockManager.setUnlockedTemplate(null)
                UnlockManager.setUnlockSource(null)
            }
        }
        val vipNow = AppSpConfig.isVip(false)
        // The players resume only when VIP has not just turned on; a switch from non-VIP to VIP
        // goes to refreshAfterVip instead.
        if (!vipNow || isVip) {
            if (isLeaving) {
                isLeaving = false
                adapter?.resumePlayer()
            }
        } else {
            refreshAfterVip()
        }
        isVip = vipNow

        adapter?.onResume()
        isOpeningTemplate = false
        adapter?.data?.getOrNull(currentPosition)?.let {
            updateButtons(it)
        }
        if (PageFlowManager.isBackToDetail()) {
            // A pending back-to-home request is passed on by pressing back on this page too,
            // before anything else resumes.
            if (PageFlowManager.isBackToHome()) {
                onBackPressed()
                return
            }
            LogUtil.d("DetailVerticalActPage", "backDetailFromActivity:" + PageFlowManager.getBackFromActivity())
            val backFromActivityName = PageFlowManager.getBackFromActivity()
            when (backFromActivityName) {
                "GalleryActivity" -> { //相册页返回到详情页
                    LogUtil.d("DetailVerticalActPage", "从相册页返回二级页面对应使用的广告位id:77")
                    adScenesCode = "77"
                }

                "AiPhotoCropActivity" -> { //裁减页返回到详情页
                    LogUtil.d("DetailVerticalActPage", "从裁剪页返回二级页面对应使用的广告位id:37")
                    adScenesCode = "37"
                }

                "PreviewFusionActivity" -> { //结果页返回到详情页
                    LogUtil.d("DetailVerticalActPage", "从结果页返回二级页面对应使用的广告位id:18")
                    adScenesCode = "18"
                }

                "CombineShareActivity" -> { //分享页返回到详情页
                    LogUtil.d("DetailVerticalActPage", "从分享页返回二级页面对应使用的广告位id:19")
                    adScenesCode = "19"
                }
            }

            if (!isVip && adScenesCode != null) {
                initNormalAdListener()

                LogUtil.d("返回二级页面对应使用的广告位id", "adScenesCode:$adScenesCode")
                // When the interstitial shows, the method returns here, so the preview is not
                // resumed and the idle handler below is not queued on this resume.
                if (AdManager.isEnabled(adScenesCode!!)
                    && (AdManager.canShow(adScenesCode!!)
                            || AdManager.canShow("134"))
                ) {
                    AdManager.showInterstitial(adScenesCode!!, mainInterListener)
                    return
                }
            }
        }
        // Runs once when the queue is idle. It reloads unit "30" for non-VIP users and reports
        // page entry to PageStateHelper.
        Looper.myQueue().addIdleHandler {
            if (!AppSpConfig.isVip(false)) {
                if (AdManager.isEnabled("30")) {
                    AdManager.load("30", null)
                }
            }
            PageStateHelper.onEnter(this@DetailVerticalAct)
            if (returnedFromEdit) {
                returnedFromEdit = false
            }
            false
        }
        isPaused = false
        pagerController?.setReplay(previewStarted)
        pagerController?.resume()
        previewStarted = false
        exporter?.resume()
        if (!isAutoFlagB) {
            if (!returnedFromAd) {
                if (adapter?.data != null && adapter?.data!!.size > currentPosition)
                    trackTemplateShown()
            }
        } else {
            isAutoFlagB = false
        }
        returnedFromAd = false
    }

    /**
     * Hides the ad tip and redraws the buttons for the current page under the new VIP state.
     */
    private fun refreshAfterVip() {
        binding.vAdTip.visibility = View.INVISIBLE
        if (adapter != null) {
            updateButtons(adapter!!.data[currentPosition])
        }
    }

    /**
     * Saves the position and the group name of the first template in TemplateManager's list.
     * onCreate reads that name back as groupName to reload the group when TemplateManager has no
     * list.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("detail_position", currentPosition)
        if (!TemplateManager.getTemplateList().isNullOrEmpty()) {
            outState.putString("detail_group_name", TemplateManager.getTemplateList()!![0].groupName)
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d("Detail status", "onStop")
        pagerController?.stop()
    }

    /**
     * A loaded report for any position hides the loader. A not-loaded report shows it only if the
     * current position is not yet in the set. Position 2 reporting unloaded, loaded, then unloaded
     * shows the loader once.
     */
    override fun onLoadStateChanged(loaded: Boolean, position: Int) {
        if (loaded) {
            if (!loadedTemplateIds.contains(position)) {
                loadedTemplateIds.add(position)
            }
            hideLottieLoading()
        } else if (!loadedTemplateIds.contains(currentPosition)) {
            showLottieLoading()
            loadedTemplateIds.add(currentPosition)
        }
        adapter?.updateLoadState(loaded, position)
    }

    private fun hideLottieLoading() {
        binding.lottieLoadingDetail.visibility = View.GONE
        binding.lottieLoadingDetail.cancelAnimation()
    }

    override fun getTouchMask(): View = binding.vTouchMask

    override fun getRoutePath(): String = "/home/detail"

    /**
     * Besides hiding the VIP dialog, it marks the page as leaving and stops the watchdog from
     * retrying by clearing pendingSceneRetry.
     */
    private fun dismissAllDialogs() {
        isLeaving = true
        pendingSceneRetry = false
        vipDialog?.dismiss()
        pendingSceneCallback = null
    }

    /**
     * Listener for the return interstitial from onResume, created once. On display, for scene
     * codes 77, 37 and 19, it shows the VIP dialog after 1 s if unit "88" can show, or loads "88"
     * and shows the dialog on a successful load. It also sets returnedFromAd and reports
     * album_back_inter_show after a return from GalleryActivity.
     */
    private fun initNormalAdListener() {
        if (mainInterListener == null) {
            mainInterListener = object : AdListener {
                override fun onAdHidden() {
                    adDisplayed = true
                    LogUtil.d("DetailVerticalActPage", "mNormalIsListener onAdHidden.")
                }

                override fun onAdDisplayed() {
                    adDisplayed = false
                    LogUtil.d(
                        "DetailVerticalActPage", "mNormalIsListener onAdDisplayed."
                    )
                    if (adScenesCode == "77" || adScenesCode == "37" || adScenesCode == "19") {
                        if (AdManager.isEnabled("88")) {
                            if (AdManager.canShow("88")) {
                                LogUtil.d(
                                    "DetailVerticalActPage",
                                    "当前场景的广告下的影子原生广告:88已打开并且库存中存在且超过了展示间隔，在当前广告页面下方展示影子原生广告"
                                )
                                mHandler?.postDelayed({
                                    // The posted check repeats the destroyed and already-showing
                                    // tests because the state can change during the 1 s delay.
                                    if (!isActivityDestroyed() && !VipGuideDialog.isShowing()) {
                                        showVipDialog()
                                    }
                                }, 1000)
                            } else {
                                pendingSceneCallback = object : SceneManager.SceneCallback {
                                    override fun onLoadResult(scene: SceneManager, success: Boolean) {
                                        if (success && !isActivityDestroyed() && !VipGuideDialog.isShowing()) {
                                            showVipDialog()
                                        }
                                    }
                                }
                                LogUtil.d(
                                    "DetailVerticalActPage", "当前场景的广告下的影子原生广告:88没有库存或在展示间隔内，进行拉取"
                                )
                                AdManager.load("88", pendingSceneCallback)
                            }
                        }
                    }
                    returnedFromAd = true
                    flagI = false
                    val afterAdEvent = when (PageFlowManager.getBackFromActivity()) {
                        "GalleryActivity" -> {
                            "album_back_inter_show"
                        }

                        else -> null
                    }
                    afterAdEvent?.let {
                        AnalyticsTracker.trackEvent(it)
                    }
                    AnalyticsTracker.onAdShow()
                }

                override fun onAdShowFailed() {
                }

                override fun onUserRewarded() {
                }
            }
        }
    }

    /**
     * Listener for interstitial "14" from onPlayClick, created once. On display it stores a
     * callback that opens the tapped template and starts the 2 s watchdog. On hide or a failed
     * show that callback runs once and is cleared, and the result is reported as success or
     * failure.
     */
    internal fun initPreviewInterListener() {
        if (previewInterListener == null) {
            previewInterListener = object : AdListener {
                override fun onAdHidden() {
                    pendingSceneRetry = false
                    LogUtil.d("DetailVerticalActPage", "mNormalIsListener onAdHidden.")
                    pendingAdCallback?.run()
                    pendingAdCallback = null
                    ServerRequestManager.getInstance()
                        .reportAdResult(1, currentItem?.resId, 0, categoryName(currentItem))
                }

                override fun onAdDisplayed() {
                    LogUtil.d("DetailVerticalActPage", "mNormalIsListener onAdDisplayed.")
                    returnedFromAd = true
                    pendingAdCallback = Runnable {
                        // The callback reads currentItem when it runs, not when it is stored, so
                        // it opens the template tapped most recently.
                        val item = currentItem
                        if (item != null) {
                            flagI = true
                            if (hasTemplate()) {
                                flagI = false
                                selectTemplate(item, false)
                            }
                        }
                    }
                    AnalyticsTracker.onAdShow()
                    AnalyticsTracker.trackEvent("ad_preview_free_make_inter_show")
                    pendingSceneRetry = true
                    adUnit = loadedAdUnit()
                    mHandler?.postDelayed(pageRunnable, 2000)
                }

                override fun onAdShowFailed() {
                    pendingAdCallback?.run()
                    pendingAdCallback = null
                    ServerRequestManager.getInstance()
                        .reportAdResult(0, currentItem?.resId, 1, categoryName(currentItem))
                }

                override fun onUserRewarded() {
                }
            }
        }
    }

    /**
     * Builds the rewarded listener for unit "5" and its load callback, each only once. On display
     * the listener stores a close handler and starts the watchdog, and on hide that handler runs
     * once. On reward the tapped template becomes the unlocked template and the buttons are
     * redrawn for it.
     */
    private fun initAd673Listener() {
        if (ad673Listener == null) {
            ad673Listener = object : AdListener {
                private fun preparePendingCallback() {
                    pendingAdCallback = Runnable { handleAdClosed() }
                }

                // Opens the unlocked template after the ad closes, setting flagC so that
                // selectTemplate's afterAd check passes. It acts only when an unlock is recorded
                // and a template was tapped.
                private fun handleAdClosed() {
                    // Every other close calls onUserRewarded again: the first close after a page
                    // change sets rewardPending, and the next close fires the reward and clears
                    // the flag.
                    rewardPending = if (rewardPending) {
                        onUserRewarded()
                        false
                    } else {
                        true
                    }
                    if (UnlockManager.hasUnlockedTemplate() && hasTemplate()) {
                        flagC = true
                        UnlockManager.getUnlockedTemplate()?.let { selectTemplate(it, true) }
                    }
                }

                override fun onAdHidden() {
                    LogUtil.d("DetailVerticalActPage", "mAd673Listener onAdHidden.")
                    pendingSceneRetry = false
                    dismissLoadingDialog()
                    pendingAdCallback?.run()
                    pendingAdCallback = null
                }

                override fun onAdDisplayed() {
                    LogUtil.d("DetailVerticalActPage", "mAd673Listener onAdDisplayed.")
                    returnedFromAd = true
                    preparePendingCallback()
                    AnalyticsTracker.trackEvent("ad_rv_preview_show")
                    pendingSceneRetry = true
                    adUnit = loadedAdUnit()
                    mHandler?.postDelayed(pageRunnable, 2000)
                }

                override fun onAdShowFailed() {
                    ServerRequestManager.getInstance()
                        .reportAdResult(0, currentItem?.resId, 1, categoryName(currentItem))
                }

                override fun onUserRewarded() {
                    LogUtil.d("DetailVerticalActPage", "mAd673Listener onUserRewarded.")
                    isRewarded = true
                    UnlockManager.setUnlockedTemplate(currentItem)
                    updateButtons(UnlockManager.getUnlockedTemplate())
                    ServerRequestManager.getInstance()
                        .reportAdResult(1, currentItem?.resId, 0, categoryName(currentItem))
                }
            }
        }

        // Handles the load result for unit "5" started by onPlayClick, showing the ad only while
        // sceneJob is active. A success always ends the wait and closes the loading UI. A failure
        // does so, with a network error toast, only while the wait is still open.
        if (sceneCallback == null) {
            sceneCallback = object : SceneManager.SceneCallback {
                override fun onLoadResult(scene: SceneManager, success: Boolean) {
                    if (success) {
                        isRewarded = false
                        LogUtil.d("DetailVerticalActPage", "mAd673Listener onAdLoaded.")
                        if (sceneJob?.isActive == true) {
                            if (AdManager.canShow("5")) {
                                AdManager.showRewarded(
                                    "5",
                                    ad673Listener!!
                                )
                                if (currentItem != null && !currentItem!!.category.isAiFace()) {
                                    showInterAd()
                                } else {
                                    pagerController?.pause()
                                }
                            } else {
                                ToastUtil.show(
                                    applicationContext,
                                    getString(HomeStrings.network_error)
                                )
                                // network_error_show is reported only when the tapped template is
                                // still locked.
                                if (isBiddingEmpty(globalBiddingRecord, currentItem)) {
                                    AnalyticsTracker.trackEventWithParam(
                                        "network_error_show",
                                        "function",
                                        "vip_template"
                                    )
                                }
                            }
                        }
                        sceneJob?.cancel()
                        sceneJob = null
                        onAdDismissed()
                    } else if (sceneJob?.isActive == true) {
                        ToastUtil.show(
                            applicationContext,
                            getString(HomeStrings.network_error)
                        )
                        sceneJob?.cancel()
                        sceneJob = null
                        onAdDismissed()
                    }
                }
            }
        }
    }
}
