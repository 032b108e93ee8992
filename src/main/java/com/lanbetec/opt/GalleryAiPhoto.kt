/*
 * Drives a single-photo gallery screen for one template read from the launching intent, and
 * assumes the activity is a GalleryActivity. A gallery tap goes through onPhotoSelected: the photo
 * is checked, gated by the permission tip dialog, and recorded under key 0 in the shared selection
 * map. iGallery.checkOption then supplies the path that enables the confirm button. Confirming
 * either returns replace data to the caller or opens the preview, whose route createNavigation
 * builds from selectedPath. A camera capture skips the confirm tap. The banner in slot "30" is
 * shown from initViews, reshown by refreshMrec and released once in finish.
 */
package com.lanbetec.opt

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import com.lanbetec.GalleryCallback2
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView
import com.cydelor.base.ArouterHelper
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.dialog.PermissionTipDialog
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.executors.threadpool.FilterTaskLog
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.VipManager
import com.cydelor.base.util.ActivityRouter.navigateWithOptions
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import app.analytics.AnalyticsTracker
import ads.AdManager
import ads.BannerAdListener
import com.cydelor.common.utils.ToastUtils as ToastUtil
import res.ViewIds
import res.Strings

class GalleryAiPhoto(
    val activity: BaseEditActivity,
    private val savedInstanceState: Bundle?,
    val iGallery: GalleryView,
    private val replace: Boolean
) : GalleryCallback2 {

    // UI 控件
    private var adContainer: ViewGroup? = null
    private var confirmView: View? = null

    // 图片信息
    private var photoPath: String? = null
    /**
     * Gallery id of the last tapped photo; onBucketsLoaded clears the whole selection when no
     * bucket holds this id anymore.
     */
    private var photoId: Int? = null
    /**
     * Path used by confirmSelection and createNavigation. It is set only from a checkOption result
     * and is null while a check is pending, so confirming does nothing in that time.
     */
    private var selectedPath: String? = null

    // 数据对象
    private var templateItem: TemplateItem? = null
    /**
     * Lazy, so the !! fails only if confirmSelection runs in replace mode and the intent lacks
     * key_gallery_rp_data; the intent delegate below is lazy too, so declaration order does not
     * matter.
     */
    private val albumReplaceData: AlbumReplaceDataParcelable by lazy {
        intent.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")!!
    }

    // 系统支持
    private val intent: Intent by lazy { activity.intent }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once by releaseMrec so the slots are destroyed only once and refreshMrec stops reshowing
     * after release.
     */
    @Volatile
    private var adRemoved = false

    // 运营支持
    private val permissionTipDialog = PermissionTipDialog(activity)
    /**
     * Shared by the first show in initViews and by refreshMrec; the container becomes visible only
     * when an ad loads and is hidden again on failure.
     */
    private val bannerAdListener = object : BannerAdListener {

        override fun onAdLoaded() {
            LogUtil.info(TAG, "Gallery Bottom MREC LoadSuccess")
            adContainer?.visibility = View.VISIBLE
        }

        override fun onAdShown() {
            LogUtil.info(TAG, "Gallery Bottom MREC Show success.")
        }

        override fun onAdFailed() {
            LogUtil.info(TAG, "Gallery Bottom MREC Show Failed.")
            adContainer?.visibility = View.GONE
        }

        // Refuses a show once the activity is finishing or destroyed.
        override fun canShowAd(): Boolean {
            return !isActivityGone()
        }

        override fun onAdClick() {}

        override fun onAdClosed() {}
    }

    init {
        // Clears the static selection map only on a fresh start, so selections survive recreation.
        if (savedInstanceState == null) {
            GalleryActivity.mSelectPhotoMap.clear()
        }

        templateItem = intent.getParcelableExtra("key_gallery_template")
        // Without a template the activity finishes, but the rest of init still runs with
        // templateItem null.
        if (templateItem == null) {
            activity.finish()
        }

        // In replace mode the guide ads are left as they are.
        if (!replace) {
            scheduleGuideClear()
        }

        // 相册 UI 初始化
        initViews()
        (activity as GalleryActivity).setGallerySwipeEnabled(true)
    }

    override fun createNavigation(launchIntent: Intent?): GalleryNavigation {
        // Non-AI templates and any other AI group fall back to the preview route.
        val navigate = when (templateItem?.takeIf { it.isAiTool }?.groupName) {
            "AI_Enhance" -> "/edit/aiphotopreview"
            "AI_Erase" -> "/edit/aiphotoerase"
            "AI_Expand" -> "/edit/aiphotoexpand"
            else -> "/edit/aiphotopreview"
        }

        // Analytics fire only for the preview route. For example, a non-AI template with group
        // "Old Film", resId 12 and category 1402 sends templates=Old_Film_12 and homefrom=tools.
        if (navigate == "/edit/aiphotopreview") {
            templateItem?.let { item ->
                val groupName = item.groupName?.replace(" ", "_") ?: "none"
                val homeFrom = if (item.extraObject?.category == 1402) "tools" else "main"
                AnalyticsTracker.trackEventWithParams(
                    "tools_album_click",
                    mapOf(
                        "templates" to groupName + "_" + item.resId,
                        "homefrom" to homeFrom
                    )
                )
            }
        }
        // The route carries selectedPath and the whole template under fixed extra keys.
        val action = ArouterHelper.getInstance().build(navigate)
            .withString("key_singlegallery_path", selectedPath)
            .withParcelable("key_mv_entry_info", templateItem)
        return GalleryNavigation(action)
    }

    override fun onPause() {
        // VIP users never get the banner, so pausing and resuming are skipped for them.
        if (!VipManager.isVip(false)) {
            AdManager.pauseAd("30")
        }
    }

    override fun onResume() {
        if (!VipManager.isVip(false)) {
            AdManager.resumeAd("30")
        }
    }

    override fun onBackPressed(): Boolean {
        HomeActivityTracker.setBackFromGallery(true)
        HomeActivityTracker.setLastActivity("GalleryActivity")
        // Sets the tracker flags first, then falls back to the interface's default handling.
        return super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copied to a local so the smart cast works; saved under the same key init reads from the
        // intent.
        val template = templateItem
        if (template != null) {
            outState.putParcelable("key_gallery_template", template)
        }
    }

    /**
     * Releases the banner and cancels the compressImages task when the gallery closes.
     */
    override fun finish() {
        releaseMrec()
        FilterTaskLog.cancelTask("compressImages")
    }

    override fun selectedPaths(): List<String>? = null

    override fun onResult(code: Int, data: Intent?) {}

    override fun onImageCaptured(path: String) {
        LogUtil.info(TAG, "Image Captured: " + path)
        // 拍照后清空已选
        GalleryActivity.mSelectPhotoMap.remove(0)
        confirmView?.isEnabled = false
        iGallery.updateGalleryView()

        // Unlike a tap, a capture confirms on its own; an empty optimized path falls back to the
        // raw capture path.
        iGallery.checkOption(path) { optimizedPath ->
            confirmView?.isEnabled = true
            val usePath = optimizedPath.takeIf { it.isNotEmpty() } ?: path
            selectedPath = usePath
            confirmSelection()
        }
    }

    override fun isCameraEnabled(): Boolean = true

    override fun onBucketsLoaded(buckets: MutableList<GalleryUtil.BucketInfo>?) {
        // 当刷新相册后，原有选择无法找到，我们视为去掉选择
        photoId?.let { id ->
            val found = buckets?.any {
                it.innerItem?.any { info -> info._id == id } == true
            } ?: false
            if (!found) {
                photoId = null
                photoPath = null
                confirmView?.isEnabled = false
                selectedPath = null
            }
        }
    }

    /**
     * 刷新广告再次显示
     * */
    fun refreshMrec() {
        // Returns early when the activity is going away, after releaseMrec, with no container (the
        // VIP or debug case in initViews), or for VIP users.
        if (isActivityGone() || adRemoved) return
        val container = adContainer ?: return
        if (VipManager.isVip(false)) return

        // 如果广告当前未挂载，直接返回，不走任何 UI 操作
        if (container.parent != null) {
            // 移除旧广告视图
            container.removeAllViews()
            // Both slots are destroyed before reshowing. The container stays hidden until
            // onAdLoaded, and stays empty if slot "30" has nothing loaded.
            container.visibility = View.GONE
            // 销毁旧广告引用
            AdManager.destroyAd("30")
            AdManager.destroyAd("116")
            // 重新展示广告
            if (AdManager.isAdLoaded("30")) {
                AdManager.showAd(
                    "30",
                    bannerAdListener,
                    container,
                    "116"
                )
            }
        }
    }

    override fun isFaceDetectEnabled(): Boolean = true

    override fun onPhotoSelected(event: PhotoEvent) {
        photoPath = event.photoInfo.path
        photoId = event.photoInfo._id
        // Both fields are stored before the checks, so an empty or invalid pick still overwrites
        // photoPath and photoId.
        if (photoPath.isNullOrEmpty()) return

        if (BitmapUtils.isInvalidImage(photoPath)) {
            ToastUtil.showToast(activity, activity.getString(Strings.invalidImage))
            return
        }
        // While this is false, selection is deferred to the dialog. SelectionDialogCallback.onAgree
        // calls back into this method.
        if (!permissionTipDialog.isAgreed) {
            // The same event is kept, so an agree reruns this method for the original photo.
            permissionTipDialog.show(SelectionDialogCallback(event, this))
            return
        }
        // do select
        GalleryActivity.updateSelect(0, photoId)
        iGallery.setSelectEnabled(false)
        iGallery.updateGalleryView()
        confirmView?.isEnabled = false
        // Cleared before the check so a confirm tap during it does nothing; an empty result leaves
        // confirm disabled.
        selectedPath = null
        iGallery.checkOption(photoPath!!) { optimizedPath ->
            if (!optimizedPath.isNullOrEmpty()) {
                confirmView?.isEnabled = true
                selectedPath = optimizedPath
            }
        }
    }

    // ==================== Private Methods ====================

    private fun initViews() {
        // Only this gallery offers feedback; the button stays hidden in the others.
        activity.findViewById<View>(ViewIds.feedbackButton).applyPressFeedback().apply { visibility = View.VISIBLE }.setOnClickListener {
            navigateWithOptions(ArouterHelper.getInstance().build("/other/feedback"), activity)
        }
        activity.findViewById<ViewStub>(ViewIds.actionStub).inflate()

        // Face Notice View
        val faceNoticeView = activity.findViewById<View>(ViewIds.faceNotice).applyPressFeedback()
        faceNoticeView.setOnClickListener { onFaceNoticeClick(it) }
        // AI tool templates hide the face notice.
        templateItem?.takeIf { it.isAiTool }?.let {
            faceNoticeView.visibility = View.GONE
        }

        // Confirm View
        confirmView = activity.findViewById<View>(ViewIds.confirm)
        // Local non-null copy captured by the click lambda.
        val confirmView = confirmView!!
        confirmView.setOnClickListener { onConfirmClick(confirmView, it) }
        confirmView.isEnabled = false

        // MREC Ad
        if (!AppSettings2.isVipOrDebug(false)) {
            activity.findViewById<ViewStub>(ViewIds.adStub).inflate()
            adContainer = activity.findViewById(ViewIds.adContainer)

            if (VipManager.isVip(false).not() && AdManager.isAdLoaded("30")) {
                // The container starts hidden in both branches and is shown only by onAdLoaded.
                adContainer?.visibility = View.GONE
                LogUtil.info(TAG, "Gallery MREC AD is Open!")
                AdManager.showAd(
                    "30",
                    bannerAdListener,
                    adContainer!!,
                    "116"
                )
            } else {
                adContainer?.visibility = View.GONE
            }
        }
    }

    private fun onConfirmClick(confirmView: View, view: View) {
        // Proceeds only when isFastClick returns true, the same test onFaceNoticeClick uses.
        if (!DoubleClickUtils.isFastClick()) return

        templateItem?.takeIf { it.isAiTool }?.let { item ->
            val homeFrom = when (item.category) {
                1401 -> "main"
                1402 -> "tools"
                else -> ""
            }
            val params = HashMap<String, String>()
            params["templates"] = item.getIdentifier()
            params["homefrom"] = homeFrom
            AnalyticsTracker.trackEventWithParams("tools_album_click", params)
        } ?: run { AnalyticsTracker.trackEventWithParams("album_click_ok", mapOf("import_number" to "1")) }

        // The event is logged even when confirmSelection then finds no path and returns.
        confirmSelection()
    }

    private fun onFaceNoticeClick(view: View) {
        if (DoubleClickUtils.isFastClick()) {
            val postcard = ArouterHelper.getInstance().build("/gallery/facenotice")
                .withInt("key_intent_request_code", 100)
            navigateWithOptions(postcard, activity)
        }
    }

    private fun confirmSelection() {
        // 未获取到 Path 时不处理
        if (selectedPath.isNullOrEmpty()) return

        // Replace mode sends the chosen path back inside the launching intent's replace data, with
        // oldPath emptied; otherwise the preview opens through createNavigation.
        if (replace) {
            // 替换逻辑：创建结果 Intent，携带替换数据返回
            Intent().also {
                albumReplaceData.apply {
                    path = selectedPath!!
                    oldPath = ""
                }
                it.putExtra("key_gallery_rp_data", albumReplaceData)
                iGallery.finishWithIntent(it)
            }
        } else {
            iGallery.openPreview(this)
        }
    }

    private fun releaseMrec() {
        if (adRemoved) return
        adRemoved = true
        adContainer?.removeAllViews()
        AdManager.destroyAd("30")
        AdManager.destroyAd("116")
    }

    private fun isActivityGone(): Boolean = activity.isFinishing || activity.isDestroyed

    private fun scheduleGuideClear() {
        // Runs once when the current thread's queue next goes idle, since returning false removes
        // the handler, so hiding waits until setup work has drained.
        Looper.myQueue().addIdleHandler {
            clearGuideAds()
            false
        }
    }

    /**
     * Hides slots "34", "62" and "43", each only if loaded; nothing is hidden for VIP or debug.
     */
    private fun clearGuideAds() {
        if (!AppSettings2.isVipOrDebug(false)) {
            if (AdManager.isAdLoaded("34")) {
                AdManager.hideAd("34", null)
            }
        }

        if (!AppSettings2.isVipOrDebug(false)) {
            if (AdManager.isAdLoaded("62")) {
                AdManager.hideAd("62", null)
            }
        }

        if (!AppSettings2.isVipOrDebug(false)) {
            if (AdManager.isAdLoaded("43")) {
                AdManager.hideAd("43", null)
            }
        }
    }

    companion object {
        private const val TAG = "GalleryAiPhoto"
    }
}
