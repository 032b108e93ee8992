/*
 * Runs the gallery screen for one launch. The intent's option type and template choose one
 * GalleryCallback2 handler in onCreate, and lifecycle, result, photo and back events are passed on
 * to it after the base gallery's own handling. The activity itself keeps a reusable loading
 * dialog, the camera entry and its capture flow through CaptureCache, JPEG compression on a
 * background task, analytics events, and the recent-photo list saved before leaving. Option type
 * and source go into saved state and back into the intent, so a recreated screen reads the same
 * values.
 */
package com.lanbetec

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import com.airbnb.lottie.LottieAnimationView
import com.melnetor.gallery.GalleryDataServer
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.messageevent.TabInfoEvent
import com.melnetor.gallery.version2.GalleryActivity
import com.melnetor.gallery.version2.GalleryRecent
import com.lanbetec.opt.GalleryAiPhoto
import com.lanbetec.opt.GalleryCombineAigc
import com.lanbetec.opt.GalleryFaceImageMulti
import com.lanbetec.opt.GalleryFaceImageSingle
import com.lanbetec.opt.GalleryImageSingle
import com.lanbetec.opt.GalleryMulti
import com.lanbetec.opt.GalleryReplace
import com.lanbetec.opt.GallerySingle
import com.lanbetec.video.CaptureCache
import com.lanbetec.video.MvCameraItem
import com.cydelor.base.bean.DiversionFilmoraBean
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.bean.isAiFace
import com.cydelor.base.constance.Const
import com.cydelor.base.bean.isAiVideo
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.executors.threadpool.FilterTaskLog
import com.cydelor.base.executors.threadpool.task.BaseTask
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.other.BitmapCompressTool
import com.cydelor.base.other.GallerySession
import com.cydelor.base.other.TranscoderManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.MediaFileUtils
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import config.AlbumConfig
import gallery.R
import listener.AudioPickListener
import navigation.NavigationIntentBuilder
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil

class GallerySingleActivity : GalleryActivity(), GalleryView, AudioPickListener {

    /**
     * Option type from the launch intent, 0 when absent; it is read once on first use and kept
     * from then on.
     */
    val optType by lazy {
        intent.getIntExtra("key_gallery_opt", 0)
    }

    private val defaultFrom = "normal"

    /**
     * Category label sent with analytics; it falls back to "unknow" when the extra is absent.
     */
    private val categoryType by lazy {
        return@lazy if(intent.hasExtra("key_intent_category_type"))
            intent.getStringExtra("key_intent_category_type")!!
        else "unknow"
    }

    /**
     * Launch source for analytics, "normal" when absent; onSaveInstanceState stores it and
     * onRestoreInstanceStateLogic puts it back into the intent.
     */
    private val fromValue by lazy {
        return@lazy if(intent.hasExtra("key_extra_from"))
            intent.getStringExtra("key_extra_from")!!
        else defaultFrom
    }

    /**
     * Template being filled, or null for launches without one; createMediaHandler and the
     * analytics branches all depend on it.
     */
    private val templateItem by lazy {
        intent.getParcelableExtra<TemplateItem>("key_gallery_template")
    }

    /**
     * Handler chosen by createMediaHandler at the end of onCreate and null before that, so calls
     * on it go through safe calls or a null check.
     */
    private var mediaHandler: GalleryCallback2? = null
    /**
     * Animation inside the loading dialog; it is set together with loadingDialog on the first
     * showLoading call and is started or cancelled alongside it.
     */
    private var loadingView: LottieAnimationView? = null
    private var loadingDialog: Dialog? = null

    companion object {}

    /**
     * Saves the recent selection before leaving, then starts the target. A NavigationIntentBuilder
     * goes through ActivityRouter, a plain Intent is started directly, and any other target starts
     * nothing, but the gallery still finishes without its finish animation.
     */
    override fun onJump(info: JumpInfo) {
        saveRecentPhotos()
        val params = mapOf(
            "type" to categoryType
        )

        when (val ret = info.target()) {
            is NavigationIntentBuilder -> ActivityRouter.navigate(ret, this)
            is Intent -> startActivity(ret)
            else -> {}
        }
        setFinishAnim(false)
        finish()
    }

    // Triggered by the camera item in the gallery list
    private val pendingCaptureTask = Runnable {
        // Does nothing once the activity is finishing or destroyed, and starts a capture only when
        // the current handler reports the camera as enabled.
        if (!isFinishing && !isDestroyed) {
            if (!DoubleClickUtils.isFastClick()) {
                return@Runnable
            }
            if (mediaHandler?.isCameraEnabled() == true) {
                startCapture()
            }
        }
    }

    /**
     * Joins the group name, with spaces turned into underscores, and the resource id; a missing
     * group name becomes "none". For example, group "Summer Fun" with resId 12 gives
     * "Summer_Fun_12". Callers must only use it when templateItem is set.
     */
    private fun buildTemplateIdListString(): String {
        val item = templateItem!!
        return (item.groupName ?: "none").replace(" ", "_") + "_" + templateItem!!.resId
    }

    /**
     * Stores as the recent list the clicked photos whose _data path is among the handler's
     * selected paths, in click order. Clicked A, B, C with B and C selected saves B, C; with no
     * handler or no selection, an empty list is saved.
     */
    private fun saveRecentPhotos() {
        val editPaths = mediaHandler?.selectedPaths()
        LogUtil.info(
            "recent",
            "saveToRecent: ${editPaths?.size} $mediaHandler"
        )
        val selectList = mClickPhotoInfoList.filter {
            return@filter editPaths?.contains(it._data) ?: false
        }
        GalleryRecent.setRecentList(selectList, applicationContext)
    }

    override fun onItemForegroundChanged(enable: Boolean) {
        enableItemForeground(enable)
    }

    override fun OnBackClick(fromBackKey: Boolean) {
        // The handler gets the back press first and may consume it; only otherwise is the tracker
        // told the user came back from the gallery, and the base handling runs.
        if (mediaHandler?.onBackPressed() == true) {
            return
        }

        HomeActivityTracker.setBackFromGallery(true)
        HomeActivityTracker.setLastActivity("GalleryActivity")
        super.OnBackClick(fromBackKey)
    }

    /**
     * Sends the tab-show event with the tab name, using the tools_ prefixed event name when the
     * template is an AI tool.
     */
    override fun onTabPageShowEvent(event: TabInfoEvent) {
        super.onTabPageShowEvent(event)
        if (templateItem?.isAiTool == true) {
            AnalyticsTracker.trackEventWithParam(
                "tools_album_tab_show",
                "from",
                getTabInfo().getTabName()
            )
        } else {
            AnalyticsTracker.trackEventWithParam(
                "album_tab_show",
                "from",
                getTabInfo().getTabName()
            )
        }
    }

    /**
     * Logs the clip-click event the same way as tab shows, after the base handling, then passes
     * the photo on to the handler.
     */
    override fun onPhotoEvent(event: PhotoEvent) {
        super.onPhotoEvent(event)
        if (templateItem?.isAiTool == true) {
            AnalyticsTracker.trackEventWithParam(
                "tools_album_clip_click",
                "from",
                getTabInfo().getTabName()
            )
        } else {
            AnalyticsTracker.trackEventWithParam(
                "album_clip_click",
                "from",
                getTabInfo().getTabName()
            )
        }
        mediaHandler?.onPhotoSelected(event)
    }

    override fun doWithCameraPermission() {
        startCapture()
    }

    /**
     * Option types 0 and 1 get no camera entry; any other type adds an MvCameraItem header that is
     * given pendingCaptureTask.
     */
    override fun initControls() {
        super.initControls()
        when (intent.getIntExtra("key_gallery_opt", 0)) {
            0, 1 -> {}
            else -> {
                val cameraItem = MvCameraItem(this, pendingCaptureTask)
                mGalleryLayout.headerItems.add(cameraItem)
            }
        }
    }

    /**
     * Tab types 0 and 2 take a still photo with no output path. Tab type 1 records video into a
     * new file whose path is first stored in CaptureCache, so the result can be found later. Any
     * other tab type does nothing. When permission is denied for good, only a GalleryAiPhoto
     * handler is told.
     */
    private fun startCapture() {
        when (getTabInfo().getTabType()) {
            0, 2 -> {
                askCameraPermission(
                    {
                        MvCameraItem.startCamera(
                            this,
                            MediaStore.ACTION_IMAGE_CAPTURE,
                            null, true
                        )
                    }, onDenied = {
                        (mediaHandler as? GalleryAiPhoto)?.onCameraPermissionForeverDenied()
                    })
            }
            1 -> {
                askCameraPermission(
                    {
                        val videoPath = MediaFileUtils.createVideoFile(this)
                        CaptureCache.setCaptureFile(videoPath)
                        MvCameraItem.startCamera(
                            this,
                            MediaStore.ACTION_VIDEO_CAPTURE,
                            videoPath, true
                        )
                    }, onDenied = {
                        (mediaHandler as? GalleryAiPhoto)?.onCameraPermissionForeverDenied()
                    })
            }
        }
    }

    override fun showMedia(info: GalleryUtil.BucketInfo) {
        // A photo that CaptureCache marks as new is sent to the handler as selected before the
        // base shows the bucket. It is then cleared, so a later refresh does not select it again;
        // the lookup in the bucket's items only feeds the log line.
        val photo = CaptureCache.getNewPhoto()
        if (photo != null) {
            val folder = mBucketInfo?.innerItem!!.firstOrNull { it == photo }
            LogUtil.debug("MediaScannerImpl",  "gallery refreshMeida findNewPhoto:${folder != null}")
            mediaHandler?.onPhotoSelected(PhotoEvent(photo, true))
            CaptureCache.setNewPhoto(null)
        }
        super.showMedia(info)
    }

    override fun onMediaEditResult(handler: GalleryCallback2, intent: Intent?) {
        super.onMediaEditResult(handler, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK skip the handler and go straight to the base.
        if (resultCode == Activity.RESULT_OK) {
            // Checks the file CaptureCache holds and hands its path to the handler, or shows a
            // capture-failed toast when it is missing; this returns before both the handler's
            // onResult and the base call.
            if (requestCode == 9010) {
                // set New Photo
                val captureFile = CaptureCache.getCaptureFile()
                if (captureFile != null && captureFile.exists()) {
                    mediaHandler?.onImageCaptured(captureFile.path)
                } else {
                    ToastUtil.showText(applicationContext, getString(R.string.capture_failed))
                }
                return
            }
            // Either finishes the gallery when the result carries backToDetail, or goes through
            // onMediaEditResult; in both cases it still falls through to onResult and the base.
            if (requestCode == 209714) {
                mediaHandler?.let {
                    if (data?.getBooleanExtra("backToDetail", false) == true) {
                        finish()
                    } else {
                        onMediaEditResult(it, data)
                    }
                }
            }
            mediaHandler?.onResult(requestCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(bundle: Bundle?) {
        LogUtil.debug("GalleryActivity", "type $optType")
        super.onCreate(bundle)

        AlbumConfig.diversionOpen = DiversionFilmoraBean.isAlbumOpen()
        // Merges back the selection map that onSaveInstanceState writes only when it has entries.
        if (bundle != null && bundle.containsKey("gallery_mv_activity:selected_photos")) {
            var selectedMap = bundle.getSerializable("gallery_mv_activity:selected_photos")
            if (selectedMap != null) {
                selectedMap = selectedMap as HashMap<Int, Int>
                mSelectPhotoMap.putAll(selectedMap)
            }
        }

        GallerySession.start()

        // The handler is created last, after the base setup and the restored selection, and
        // receives the saved bundle so the handlers that take one can read their own state.
        mediaHandler = createMediaHandler(bundle)
    }

    /**
     * The option for this launch: AI tools (and other launches without a template) pick for their
     * editor, a replace (option type 0) fills its caller's slot, AIGC, several-face and face
     * templates pick face photos, several-photo templates several photos, option type 1 hands one
     * photo back, any other template takes one photo on.
     */
    private fun createMediaHandler(bundle: Bundle?): GalleryCallback2 {
        val item = templateItem
        // Launches without a template use category 0 here, but the item == null branch catches
        // them before any category check.
        val category = item?.category ?: 0
        // Branches are tried top to bottom and the first match wins. An AI-tool template gets
        // GalleryAiPhoto even with option type 0, with its flag then true. A template with no face
        // or AIGC category and resImageNum 3 gets GalleryMulti even when the option type is 1.
        return when {
            item?.isAiTool == true -> GalleryAiPhoto(this, bundle, this, optType == 0)
            optType == 0 -> GalleryReplace(this, this)
            item == null -> GalleryAiPhoto(this, bundle, this, false)
            category == Const.CATEGORY_AIGC_DRIVEN || category == Const.CATEGORY_AIGC_ROOP_FACESWAP -> GalleryCombineAigc(this, this)
            category == Const.CATEGORY_MULTI_FACE_FUSION || category == Const.CATEGORY_TENCENT_FACE_SWAP_DOUBLE -> GalleryFaceImageMulti(this, this)
            category.isAiFace() -> GalleryFaceImageSingle(this, this)
            (item.extraObject?.resImageNum ?: 1) > 1 -> GalleryMulti(this, this)
            optType == 1 -> GallerySingle(this, this)
            else -> GalleryImageSingle(this, this)
        }
    }

    /**
     * Dismisses the dialog and stops its animation only if the dialog exists, the activity is not
     * destroyed, and the dialog has a window and is showing. Calls off the main thread post the
     * same check to the UI thread, so the state is read there. Exceptions from dismissing are
     * caught and dropped.
     */
    override fun hideLoading() {
        if (ThreadUtils.isMainThread()) {
            if (loadingDialog != null) {
                if (!(isActivityDestroyed || loadingDialog?.window == null || !((loadingDialog?.isShowing) == true))) {
                    try {
                        loadingDialog?.dismiss()
                        loadingView?.cancelAnimation()
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        } else {
            runOnUiThread {
                if (loadingDialog != null) {
                    if (!(isActivityDestroyed || loadingDialog?.window == null || !((loadingDialog?.isShowing) == true))) {
                        try {
                            loadingDialog?.dismiss()
                            loadingView?.cancelAnimation()
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * With showDialog set, the activity's own loading dialog shows the state; without it, the
     * state goes to the handler with showDialog false.
     */
    override fun onPortraitFaceLoading(loading: Boolean, showDialog: Boolean) {
        super.onPortraitFaceLoading(loading, showDialog)
        if (showDialog) {
            if (loading) {
                showLoading()
            } else {
                hideLoading()
            }
        } else {
            mediaHandler?.onPortraitFaceLoading(loading, false)
        }
    }

    /**
     * After the handler resumes, one album-show event is sent: the AI-tool event first, then the
     * AI-video event, otherwise the plain album event with "1" or "1+" imports, domain, source and
     * category. The first two send the template label and report homefrom as tools only for
     * extraObject category 1402.
     */
    override fun onResume() {
        super.onResume()
        mediaHandler?.onResume()
        if (mediaHandler != null) {
            val isFromTool = templateItem?.isAiTool == true
            if (isFromTool) {
                AnalyticsTracker.trackEventWithParams(
                    "tools_album_show",
                    mapOf(
                        "templates" to buildTemplateIdListString(),
                        "homefrom" to if (templateItem?.extraObject?.category == 1402) "tools" else "main"
                    )
                )
            } else {
                if (isAiVideo(templateItem?.category ?: 0)) {
                    AnalyticsTracker.trackEventWithParams(
                        "aivideo_album_show",
                        mapOf(
                            "templates" to buildTemplateIdListString(),
                            "homefrom" to if (templateItem?.extraObject?.category == 1402) "tools" else "main"
                        )
                    )
                } else {
                    AnalyticsTracker.trackEventWithParams(
                        "album_show",
                        mapOf(
                            "import_number" to if (mediaHandler!!.isSingleImport()) {
                                "1"
                            } else {
                                "1+"
                            },
                            "domain" to ServerRequestManager.getDomain(),
                            "from" to fromValue,
                            "type" to categoryType
                        )
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mediaHandler?.onPause()
    }

    override fun routerPath() = "/gallery/gallery"

    /**
     * Cleans up after the base finish. Each transcoder entry's key is cancelled and the collection
     * cleared, the handler is finished, and the tasks named "destroyTrans" and
     * "gallery_compress_media" are cancelled; the second is the name CompressMediaTask passes to
     * BaseTask. Option type 0 closes with the gallery_exit animation instead of the finish
     * animation.
     */
    override fun finish() {
        super.finish()
        val transcoders = TranscoderManager.getTranscoders()
        for (iMediaTranscoder in transcoders) {
            LogUtil.info("GalleryActivity", "task@  finish iMediaTranscoders $iMediaTranscoder")
            iMediaTranscoder.key.cancel()
        }

        transcoders.clear()
        mediaHandler?.finish()
        FilterTaskLog.cancel("destroyTrans")
        FilterTaskLog.cancel("gallery_compress_media")
        if (optType == 0) {
            setFinishAnim(false)
            overrideCloseTransition(0, R.anim.gallery_exit)
        }
    }

    /**
     * Saves the recent selection before setting the OK result and finishing.
     */
    override fun finishWithResult(rtIntent: Intent) {
        saveRecentPhotos()
        setResult(Activity.RESULT_OK, rtIntent)
        finish()
    }

    /**
     * The dialog is built once and reused, and it is not cancelable. Showing is skipped once the
     * activity is destroyed, calls off the main thread post to the UI thread, and exceptions from
     * show are dropped.
     */
    override fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(this, R.style.LoadingDialog)
            loadingDialog!!.setContentView(R.layout.dialog_loading)
            loadingView = loadingDialog!!.findViewById(R.id.loading_animation)
            loadingDialog!!.setCancelable(false)
        }
        if (ThreadUtils.isMainThread()) {
            if (!isActivityDestroyed) {
                try {
                    loadingDialog?.show()
                    loadingView?.playAnimation()
                } catch (e: java.lang.Exception) {
                }
            }
        } else {
            runOnUiThread {
                if (!isActivityDestroyed) {
                    try {
                        loadingDialog?.show()
                        loadingView?.playAnimation()
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
    }

    override fun onCameraPermissionDenied() {
        ToastUtil.showToast(this, R.string.camera_permission_denied)
    }

    /**
     * Compresses on a FilterTaskLog task; the callback gets the resulting path through
     * CompressMediaTask.onSuccess.
     */
    override fun compressImage(path: String, callback: (String) -> Unit) {
        FilterTaskLog.execute(CompressMediaTask(path, callback))
    }

    override fun onMediaDataAttached(galleryDataServer: GalleryDataServer) {
        // After the base attaches the data, the handler gets a new mutable copy of the loaded
        // buckets, or null when mDataBuckets is null.
        super.onMediaDataAttached(galleryDataServer)
        mediaHandler?.onBucketsLoaded(mDataBuckets?.toMutableList())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the option type and source for onRestoreInstanceStateLogic. The selection map is
        // saved only when it has entries, as a HashMap copy so it is serializable. The handler
        // then adds its own state.
        super.onSaveInstanceState(outState)
        outState.putInt("key_gallery_opt", optType)
        if (mSelectPhotoMap != null && !mSelectPhotoMap.isEmpty()) {
            outState.putSerializable("gallery_mv_activity:selected_photos", HashMap(mSelectPhotoMap))
        }
        outState.putString("key_extra_from", fromValue)
        mediaHandler?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceStateLogic(savedInstanceState: Bundle) {
        // Writes the saved option type and source back into the intent extras, where optType and
        // fromValue read them. The source is restored only together with the option type and falls
        // back to "normal".
        super.onRestoreInstanceStateLogic(savedInstanceState)
        if (savedInstanceState.containsKey("key_gallery_opt")) {
            intent.putExtra("key_gallery_opt", savedInstanceState.getInt("key_gallery_opt"))
            intent.putExtra("key_extra_from", savedInstanceState.getString("key_extra_from", defaultFrom))
        }
    }

    /**
     * Background task registered under the name gallery_compress_media; run produces the path and
     * onSuccess hands it to the callback.
     */
    class CompressMediaTask(private val path: String, private val callback: (String) -> Unit) : BaseTask<String>("gallery_compress_media") {
        override fun onSuccess(compressPath: String) {
            callback(compressPath)
        }

        override fun run(): String {
            // Compresses to JPEG at quality 85, bounded by BitmapCompressTool.getMaxSize(); when
            // compression returns null, the original path is returned, so the callback still
            // receives a path.
            return BitmapCompressTool.compress(path,
                Bitmap.CompressFormat.JPEG,
                85, BitmapCompressTool.getMaxSize(),true) ?: path
        }
    }
}
