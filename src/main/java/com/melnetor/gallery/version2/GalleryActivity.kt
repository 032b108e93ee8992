/*
 * Runs a media picker screen. On creation it builds one of two gallery layouts, chosen by a config
 * flag, and places it below the status bar view. It then sets the shared GalleryDataServer's media
 * mode and, once gallery permission is held, registers itself as the server's listener. Server
 * data arrives in onMediaDataAttached and is stored in mDataBuckets and mBucketInfo; the layout
 * shows either the folder list or one bucket's media, as mIsShowPhoto says. Picks reach
 * onPhotoEvent, which returns the uri to the caller for GET_CONTENT, PICK or from_web launches,
 * and camera capture uses request code 258 with its output uri held in mUriThridPart. Permission
 * flows split on AppSettings2.isVipOrDebug: that path asks the system and shows an in-app dialog
 * on denial, while other runs go through PermissionHelper.
 */
package com.melnetor.gallery.version2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.melnetor.gallery.GalleryCallback
import com.melnetor.gallery.GalleryDataServer
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.TabMode
import com.melnetor.gallery.callback.Callback
import com.melnetor.gallery.messageevent.EnsureDataValidEvent
import com.melnetor.gallery.messageevent.ITabInfo
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.messageevent.TabInfoEvent
import com.melnetor.gallery.messageevent.ToCameraEvent
import com.melnetor.gallery.util.GalleryDamageDetect
import com.melnetor.gallery.util.GalleryFaceDetect
import com.melnetor.gallery.util.Utils
import com.cydelor.base.AppSettings2
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.album.Property
import com.cydelor.base.constance.Const
import com.cydelor.base.util.PermissionHelper
import com.cydelor.common.ui.utils.CameraPermissionUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.MediaPermissionUtils
import gallery.GalleryConfig
import databinding.ActivityGalleryBinding
import res.Ids
import res.Layouts
import res.Strings
import res.Styles
import java.io.File

open class GalleryActivity : BaseEditActivity(), View.OnClickListener,
    GalleryDataServer.MediaUpdateListener, Callback {
    private val addMorePhoto: View? = null
    /**
     * One dialog at a time: showAskDialog dismisses the previous one before replacing it, and
     * onResume dismisses it once gallery permission is held.
     */
    private var permissionDialog: Dialog? = null
    /**
     * Set while the add-more-photos request is pending so that a denied request 10 does not finish
     * the screen; both callbacks clear it, and so does every request 10 result.
     */
    private var isRequestingMorePhotos = false

    protected val mGalleryDataServer by lazy { GalleryDataServer.getInstance(this) }
    /**
     * Chosen once, on first access. Because onCreate restores saved state before initControls
     * first touches this, a restored faceTabSwitch is already in place when the layout is built.
     */
    protected val mGalleryLayout: IGalleryLayout by lazy {
        if (GalleryConfig.faceTabSwitch) GalleryLayout(this, mProperty) else GalleryLayoutEx(this, mProperty)
    }
    /**
     * True only for ACTION_GET_CONTENT or ACTION_PICK launches; onCreate then forces media mode 1
     * and onPhotoEvent returns the first pick to the caller.
     */
    protected val mIsGetContentAction by lazy {
        !TextUtils.isEmpty(intent.action) && (intent.action == Intent.ACTION_GET_CONTENT || intent.action == Intent.ACTION_PICK)
    }
    /**
     * Falls back to a default Property when the extra is absent; onRestoreInstanceStateLogic
     * writes the saved copy back into the intent before this is first read, so recreation yields
     * the same property.
     */
    protected val mProperty: Property by lazy {
        intent.getParcelableExtra<Property>("key_gallery_property") ?: Property()
    }
    /**
     * Every photo passed to onPhotoEvent is appended here; finish clears it.
     */
    protected open val mClickPhotoInfoList = mutableListOf<PhotoInfo>()

    /**
     * Stays null until the first onMediaDataAttached, and onFolderClick shows no folders until
     * then.
     */
    protected var mDataBuckets: List<GalleryUtil.BucketInfo>? = null
    /**
     * True while one bucket's media is shown rather than the folder list; onFolderAttach sets it
     * from its argument and onPause re-derives it from the layout's folder visibility.
     */
    protected var mIsShowPhoto = false
    /**
     * Starts as a new BucketInfo, not null; onMediaDataAttached swaps it for the server's current
     * copy, and it falls back to a new BucketInfo when that lookup gives null.
     */
    protected var mBucketInfo: GalleryUtil.BucketInfo? = GalleryUtil.BucketInfo()
    /**
     * EXTRA_OUTPUT of the last camera intent; onActivityResult prefers it over the result intent's
     * data.
     */
    protected var mUriThridPart: Uri? = null
    private val binding: ActivityGalleryBinding by lazy { ActivityGalleryBinding.inflate(layoutInflater) }
    /**
     * Stops onResume from repeating doWithPermission after it has already run.
     */
    protected var mInitializationWithPermissionGranted = false
    /**
     * Request code whose OK result is handed straight back to this activity's caller before the
     * activity finishes; -1 means none, and it resets after one match.
     */
    var mCurrentRequestCode = -1
    /**
     * Passed as both callbacks of doDamageDetect; the destroyed check keeps a callback that
     * arrives after the screen is gone from touching the layout.
     */
    private val damageCallback: () -> Unit = {
        if (!this@GalleryActivity.isActivityDestroyed()) {
            mGalleryLayout.notifyDataSetChanged()
        }
    }

    /**
     * On the VIP or debug path, onGranted runs only if the permission is already held, and
     * onDenied is not used; a later grant or denial is handled in onRequestPermissionsResult.
     * Other runs hand the whole flow to PermissionHelper, with the same check as its requester.
     */
    private fun askGalleryPermission(onGranted: () -> Unit, onDenied: (() -> Unit)? = null) {
        if (AppSettings2.isVipOrDebug(false)) {
            if (MediaPermissionUtils.checkOrRequestGalleryPermission(this)) {
                onGranted()
            }
            return
        }
        PermissionHelper.requestGalleryPermission(
            this,
            { MediaPermissionUtils.checkOrRequestGalleryPermission(this) },
            onGranted,
            onDenied
        )
    }

    /**
     * Same as askGalleryPermission except that the non-VIP path uses
     * requestGalleryPermissionDirect; onClick uses it for the add-more-photos button.
     */
    private fun askMoreGalleryPermission(onGranted: () -> Unit, onDenied: (() -> Unit)? = null) {
        if (AppSettings2.isVipOrDebug(false)) {
            if (MediaPermissionUtils.checkOrRequestGalleryPermission(this)) {
                onGranted()
            }
            return
        }
        PermissionHelper.requestGalleryPermissionDirect(
            this,
            { MediaPermissionUtils.checkOrRequestGalleryPermission(this) },
            onGranted,
            onDenied
        )
    }

    /**
     * The add-more-photos button shows only when getPermissionState returns 2; every other state
     * hides it. onResume runs this check each time.
     */
    private fun checkPermissionState() {
        if (MediaPermissionUtils.getPermissionState(this) != 2) {
            mGalleryLayout.addMorePhoto.visibility = View.GONE
        } else {
            mGalleryLayout.addMorePhoto.visibility = View.VISIBLE
        }
    }

    /**
     * Scans the current bucket from index 0 to its size; it does nothing when mBucketInfo or its
     * item list is null.
     */
    private fun detectDamages() {
        mBucketInfo?.innerItem?.let {
            GalleryDataServer.getInstance(applicationContext).doDamageDetect(
                it, 0, it.size, damageCallback, damageCallback
            )
        }
    }

    /**
     * type picks the text and the button action. Types 1 and 2 request camera or gallery
     * permission again and close the dialog. Types 4 and 5 open app settings and leave the dialog
     * up, so for 5 onResume closes it once access is granted. Any other value leaves the layout's
     * default texts and a settings button that does nothing.
     */
    private fun showAskDialog(type: Int) {
        permissionDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // A fresh dialog is built on every call; it cannot be cancelled, so its two buttons are
        // the only ways out.
        permissionDialog = Dialog(this, Styles.permissionDialogTheme)
        permissionDialog?.setContentView(Layouts.dialogPermission)
        val tvMessage = permissionDialog?.findViewById<TextView>(Ids.tvPermissionMessage)
        val tvSetting = permissionDialog?.findViewById<TextView>(Ids.tvPermissionSetting)
        val tvCancel = permissionDialog?.findViewById<TextView>(Ids.tvPermissionCancel)
        permissionDialog?.setCancelable(false)
        val label = getString(Strings.appName)
        // Replace the product names in the message with this app's label
        when (type) {
            1 -> {
                val message = Regex("SweetSelfie")
                    .replace(getString(Strings.cameraPermissionTip), label)
                tvMessage?.text = Regex("Beat.ly").replace(message, label)
            }
            2 -> {
                val message = Regex("SweetSelfie")
                    .replace(getString(Strings.galleryPermissionTip), label)
                tvMessage?.text = Regex("Beat.ly").replace(message, label)
            }
            4 -> {
                val message = Regex("SweetSelfie")
                    .replace(getString(Strings.cameraPermissionSettingsTip), label)
                tvMessage?.text = Regex("Beat.ly").replace(message, label)
                tvSetting?.text = getString(Strings.cameraSettingsAction)
            }
            5 -> {
                val message = Regex("SweetSelfie")
                    .replace(getString(Strings.galleryPermissionSettingsTip), label)
                tvMessage?.text = Regex("Beat.ly").replace(message, label)
                tvSetting?.text = getString(Strings.gallerySettingsAction)
            }
        }
        tvSetting?.setOnClickListener {
            when (type) {
                2 -> {
                    MediaPermissionUtils.checkOrRequestGalleryPermission(this)
                    permissionDialog?.dismiss()
                }
                4, 5 -> {
                    MediaPermissionUtils.openAppSettings(this)
                }
                1 -> {
                    CameraPermissionUtils.checkOrRequestCameraPermission(this)
                    permissionDialog?.dismiss()
                }
            }

        }
        // Cancel closes the whole screen as well as the dialog.
        tvCancel?.setOnClickListener {
            permissionDialog?.dismiss()
            finish()
        }
        // If show throws, the error is logged and the dialog stays unshown.
        try {
            permissionDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The layout may consume back first, for example to leave an inner view; only when it returns
     * false does the activity finish. fromTopBackButton is unused here and only tells overrides
     * which control was pressed.
     */
    protected open fun OnBackClick(fromTopBackButton: Boolean) {
        if (mGalleryLayout != null && mGalleryLayout.onBackPressed()) {
            return
        }
        finish()
    }

    /**
     * The non-VIP path returns at once when CAMERA is already granted, so PermissionHelper is used
     * only when a request is needed; onAsk reaches only that helper.
     */
    protected fun askCameraPermission(
        onGranted: () -> Unit,
        onDenied: (() -> Unit)? = null,
        onAsk: (() -> Unit)? = null
    ) {
        if (AppSettings2.isVipOrDebug(false)) {
            if (CameraPermissionUtils.checkOrRequestCameraPermission(this)) {
                onGranted()
            }
            return
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onGranted()
            return
        }
        PermissionHelper.requestCameraPermission(
            this,
            { CameraPermissionUtils.checkOrRequestCameraPermission(this) },
            onGranted,
            onDenied,
            onAsk
        )
    }

    fun changeToTab(@TabMode tabMode: Int) {
        mGalleryLayout.changeToTab(tabMode)
    }

    /**
     * The launch goes through this class's startActivityForResult override, so a file uri in the
     * intent data or EXTRA_STREAM is converted first; launch failures are only logged.
     */
    protected open fun doWithCameraPermission() {
        val openCameraIntent = Utils.getIntent(applicationContext, Utils.TYPE.CAMERA)
        mUriThridPart = openCameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        try {
            startActivityForResult(openCameraIntent, 258)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears all of the shared server's clients before adding this one, so repeated calls leave a
     * single registration from here. When the launch intent carries data, no folder opens and no
     * listener is added, yet the flag is still set.
     */
    protected fun doWithPermission() {
        mGalleryDataServer.removeAllClients()
        if (intent.data == null) {
            jumpToRecentPhotoFolder()
            if (mGalleryDataServer != null) {
                mGalleryDataServer!!.addClientListener(this)
            }
        }
        mInitializationWithPermissionGranted = true
    }

    fun enableItemForeground(enabled: Boolean) {
        mGalleryLayout.enableItemForeground(enabled)
    }

    /**
     * Clears the list before super.finish, then finishes the data server and saves both detection
     * caches afterwards. Every exit that goes through finish does this, including returned picks
     * and the dialog's cancel.
     */
    override fun finish() {
        mClickPhotoInfoList.clear()
        super.finish()
        mGalleryDataServer.finish()
        GalleryFaceDetect.save()
        GalleryDamageDetect.save()
    }

    override fun fullscreenDefaultShowState() {
        // Either deep status bar flag selects the deep-status variant.
        if (BaseAppConfig.isDeepStatusBarEnabled() || BaseAppConfig.isDeepStatusBarForced()) {
            fullscreenImplyShowStateWithDeepStatus()
        } else {
            super.fullscreenDefaultShowState()
        }
    }

    fun getTabInfo(): ITabInfo {
        return mGalleryLayout.tabInfo
    }

    fun hasNotchInOppo(): Boolean {
        return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    /**
     * The status bar spacer height is overwritten only when the default height is null or differs
     * from the measured notch height.
     */
    protected open fun initControls() {
        val statusBarHeight = getStatusBarHeightNotch()
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.statusBarView.layoutParams.height = getStatusBarHeightNotch()
        }
        // Height 0 with top and bottom constraints stretches the layout from the spacer's bottom
        // to the root's bottom.
        val lp =
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        lp.topToBottom = binding.statusBarView.id
        lp.bottomToBottom = binding.root.id
        binding.contentLayout.addView(mGalleryLayout.layoutView, lp)
        mGalleryLayout.galleryTopBackBtn.setOnClickListener(this)
        mGalleryLayout.addMorePhoto.setOnClickListener(this)
    }

    /**
     * Starts in the recent-photos view and makes the title clickable, so it can toggle to folders.
     */
    protected fun jumpToRecentPhotoFolder() {
        onFolderAttach(false)
        mGalleryLayout.getLayoutTopTitle().setOnClickListener(this)
    }

    /**
     * Non-OK results go straight to super. An OK result with a null intent returns without calling
     * super, except for the camera request, which may rely on the saved output uri alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent)
            return
        }
        if (intent == null && requestCode != 258) {
            return
        }
        // Checked before the camera branch, so a matching pass-through result is returned
        // unchanged and ends the screen.
        if (requestCode == mCurrentRequestCode) {
            mCurrentRequestCode = -1
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // The saved output uri wins over the result data. The path is resolved from whichever uri
        // is used, and the capture is then handled like a pick, so a GET_CONTENT launch returns it
        // at once.
        if (requestCode == 258) {
            if (mUriThridPart != null || intent?.data != null) {
                val photoInfo = PhotoInfo()
                val capturedUri = if (mUriThridPart != null) mUriThridPart else intent?.data
                photoInfo.uriStr = capturedUri.toString()
                photoInfo._data = FileUtils.getPathFromUri(this, capturedUri)
                onPhotoEvent(PhotoEvent(photoInfo))
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        OnBackClick(false)
    }

    protected open fun onCameraPermissionDenied() {
        finish()
    }

    override fun onClick(v: View) {
        // Only clicks that DoubleClickUtils.isFastClick approves go any further.
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        // Views are matched by identity against the layout's own controls.
        if (v === mGalleryLayout.galleryTopBackBtn) {
            OnBackClick(true)
        } else if (v === mGalleryLayout.getLayoutTopTitle()) {
            onFolderClick()
        } else if (v === mGalleryLayout.addMorePhoto) {
            isRequestingMorePhotos = true
            askMoreGalleryPermission(onGranted = {
                isRequestingMorePhotos = false
                doWithPermission()
            }, onDenied = {
                isRequestingMorePhotos = false
            })
        }
    }

    /**
     * The detection caches load, and saved state is copied into the intent, before super.onCreate;
     * the lazy property and layout are first read after that and so see the restored values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        GalleryFaceDetect.get()
        GalleryDamageDetect.get()
        savedInstanceState?.let { onRestoreInstanceStateLogic(it) }
        super.onCreate(savedInstanceState)
        val builder = StrictMode.VmPolicy.Builder()
        // The policy is set from the builder before detectFileUriExposure is called on it.
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        setContentView(binding.root)
        initControls()
        // Content-pick launches use media mode 1 whatever the property type is.
        mGalleryDataServer.setMediaMode(if (mIsGetContentAction) 1 else mProperty.type)
        if (MediaPermissionUtils.hasGalleryPermission(this)) {
            doWithPermission()
        } else {
            // On this first request, a denial reported through the helper finishes the activity.
            askGalleryPermission({ doWithPermission() }, { finish() })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mGalleryLayout.onDetach()
    }

    override fun onEnsureDataValidEvent(event: EnsureDataValidEvent) {}
    /**
     * isFolder true shows the folder title with arrow level 1; false shows the recent title with
     * level 0.
     */
    override fun onFolderAttach(isFolder: Boolean) {
        mIsShowPhoto = !isFolder
        mGalleryLayout.galleryTopTitleTv.text =
            if (isFolder) getText(Strings.folderTitle) else resources.getString(Strings.recentTitle)
        mGalleryLayout.galleryTopFolderArrowBtn.setImageLevel(if (!mIsShowPhoto) 1 else 0)
    }

    /**
     * In media view, a tap opens the folder list unless it is already visible, refreshing the
     * server first; folders appear only once mDataBuckets has arrived. In folder view, the tap
     * calls the layout's showMedia directly with the current bucket, so damage detection is not
     * run.
     */
    protected fun onFolderClick() {
        if (mIsShowPhoto) {
            if (mGalleryLayout.folderLayout.visibility == View.VISIBLE) {
                return
            }
            if (mGalleryDataServer != null) {
                mGalleryDataServer!!.refreshData()
            }
            if (mDataBuckets != null) {
                mGalleryLayout.showFolder(mDataBuckets!!)
            }
        } else if (mBucketInfo != null) {
            mGalleryLayout.showMedia(mBucketInfo!!)
        }
    }

    /**
     * Re-reads the folder list on each server update and re-resolves the current bucket.
     */
    override fun onMediaDataAttached(galleryDataServer: GalleryDataServer) {
        mDataBuckets = galleryDataServer.dataBuckets
        // Example: a bucket holding 12 items is replaced by getBucket with the same bucket_id; an
        // empty item list switches to customBucket; a null item list leaves the bucket as it is.
        if (mBucketInfo != null && mBucketInfo!!.innerItem != null) {
            mBucketInfo = if (mBucketInfo!!.innerItem!!.size == 0) {
                galleryDataServer.customBucket
            } else {
                galleryDataServer.getBucket(mBucketInfo!!.bucket_id)
            }
        }
        if (mBucketInfo == null) {
            mBucketInfo = GalleryUtil.BucketInfo()
        }
        // mBucketInfo is non-null at this point because of the fallback just above.
        if (mIsShowPhoto) {
            LogUtil.log(TAG, "isShow Photo update photo: " + mBucketInfo?.innerItem?.size)
            mGalleryLayout?.let {
                showMedia(mBucketInfo!!)
                this.onFolderAttach(false)
            }
        } else {
            mGalleryLayout.showFolder(mDataBuckets)
        }
    }

    /**
     * Removes both the global callback and this data listener, and onResume adds them back. The
     * saved view state makes the next data update show the same view.
     */
    override fun onPause() {
        GalleryCallback.setCallback(null)
        mGalleryDataServer.removeClient(this)
        mIsShowPhoto = !mGalleryLayout.isFolderShowing
        super.onPause()
    }

    /**
     * The result carries the event's uri, not the PhotoInfo's path; other launches only record the
     * photo.
     */
    override fun onPhotoEvent(event: PhotoEvent) {
        mClickPhotoInfoList.add(event.photoInfo)
        if (mIsGetContentAction || intent.getBooleanExtra("from_web", false)) {
            val result = Intent()
            result.data = event.uri
            setResult(Activity.RESULT_OK, result)
            finish()
            return
        }
    }

    /**
     * The tapped bucket becomes current before showMedia, which runs damage detection on
     * mBucketInfo.
     */
    override fun onPhotoFolderClick(bucketInfo: GalleryUtil.BucketInfo) {
        Log.d(TAG, "bucketInfo=" + bucketInfo.bucket_display_name + "," + bucketInfo.bucket_id)
        mBucketInfo = bucketInfo
        showMedia(bucketInfo)
    }

    override fun onPortraitFaceLoading(isStart: Boolean, isFinish: Boolean) {}

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Camera request. A grant launches the camera. On the VIP or debug path, a denial
            // shows dialog 1 while the system still allows a rationale, and dialog 4, which points
            // to settings, otherwise. Other runs call onCameraPermissionDenied.
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithCameraPermission()
                } else {
                    if (AppSettings2.isVipOrDebug(false)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.CAMERA
                            )
                        ) {
                            showAskDialog(1)
                        } else {
                            showAskDialog(4)
                        }
                    } else {
                        onCameraPermissionDenied()
                    }
                }
            }
            // Gallery request, the same scheme with dialogs 2 and 5. A non-VIP denial finishes the
            // screen only if the request did not come from the add-more-photos button.
            10 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithPermission()
                } else {
                    if (AppSettings2.isVipOrDebug(false)) {
                        if (MediaPermissionUtils.shouldShowGalleryRationale(this)) {
                            showAskDialog(2)
                        } else {
                            showAskDialog(5)
                        }
                    } else if (!isRequestingMorePhotos) {
                        finish()
                    }
                }
                isRequestingMorePhotos = false
            }
        }
    }

    /**
     * Runs before super.onCreate. It copies the action and the property back into the intent so
     * the lazy values read them. A missing faceTabSwitch key restores false.
     */
    open fun onRestoreInstanceStateLogic(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("action")) {
            intent.action =
                savedInstanceState.getString("action")
        }
        if (savedInstanceState.containsKey("key_gallery_property")) {
            intent.putExtra(
                "key_gallery_property",
                savedInstanceState.getParcelable<Property>("key_gallery_property")
            )
        }
        GalleryConfig.faceTabSwitch = savedInstanceState.getBoolean("faceTabSwitch")
    }

    override fun onResume() {
        // The callback is set before super.onResume, mirroring its removal in onPause.
        GalleryCallback.setCallback(this)
        super.onResume()
        // With permission held, any open dialog closes, initialization runs once, and then the
        // listener registers and the data refreshes on every resume. The button visibility check
        // runs with or without permission.
        if (MediaPermissionUtils.hasGalleryPermission(this)) {
            val dialog = permissionDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            if (!mInitializationWithPermissionGranted) {
                doWithPermission()
            }
            mGalleryDataServer.addClientListener(this)
            mGalleryDataServer.refreshData()
        }
        checkPermissionState()
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.e(TAG, "onSaveInstanceState trigger")
        mProperty?.let { outState.putParcelable("propertyObj", it) }
        outState.putParcelable("key_gallery_property", mProperty)
        // The action is saved only for content-pick launches, which need it to rebuild
        // mIsGetContentAction after recreation.
        if (mIsGetContentAction) {
            if (!intent.action.isNullOrEmpty()) {
                outState.putString("action", intent.action)
            }
        }
        // Saved so that the same layout variant is rebuilt after recreation.
        outState.putBoolean("faceTabSwitch", GalleryConfig.faceTabSwitch)
    }

    override fun onTabPageShowEvent(event: TabInfoEvent) {}
    /**
     * First tries the camera intent limited to this app's package. If that launch throws, it falls
     * back to doWithCameraPermission, which launches a camera intent without the package limit.
     */
    override fun onToCameraEvent(event: ToCameraEvent) {
        val openCameraIntent = Utils.getIntent(applicationContext, Utils.TYPE.CAMERA)
        mUriThridPart = openCameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
        openCameraIntent.setPackage(packageName)
        try {
            startActivityForResult(openCameraIntent, 258)
        } catch (e: Exception) {
            doWithCameraPermission()
        }
    }

    fun setGallerySwipeEnabled(enabled: Boolean) {
        mGalleryLayout.setSwipeEnabled(enabled)
    }

    fun setTabCallback(back: TabCallBack) {
        if (this.mProperty == null) return
        if (mGalleryLayout != null) {
            mGalleryLayout.setTabCallback(back)
        }
    }

    /**
     * detectDamages reads mBucketInfo rather than the argument, so callers set mBucketInfo to this
     * bucket first, as onPhotoFolderClick and onMediaDataAttached do.
     */
    protected open fun showMedia(bucketInfo: GalleryUtil.BucketInfo) {
        mGalleryLayout?.showMedia(bucketInfo)
        detectDamages()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Share file:// uris through the FileProvider instead
            intent.data?.let {
                if (it.scheme == "file") {
                    it.path?.let { path ->
                        try {
                            val _uri = FileProvider.getUriForFile(
                                applicationContext,
                                "${packageName}.fileprovider",
                                File(path),
                            )
                            intent.data = _uri
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        } catch (e: Exception) {
                            // If the data uri cannot be converted, this returns without launching
                            // anything, and no exception reaches the caller.
                            return
                        }
                    }
                }
            }
            // The same rewrite for EXTRA_STREAM, but conversion errors here are not caught and
            // reach the caller.
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
                if (it.scheme == "file") {
                    it.path?.let { path ->
                        val _uri = FileProvider.getUriForFile(
                            applicationContext,
                            "${packageName}.fileprovider",
                            File(path),
                        )
                        intent.putExtra(Intent.EXTRA_STREAM, _uri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }
        }
        super.startActivityForResult(intent, requestCode)
    }

    fun updateGalleryView() {
        mGalleryLayout.notifyDataSetChanged()
    }

    /**
     * Companion members are shared by every instance in the process.
     */
    companion object {

        const val TAG = "GalleryActivity"
        private const val TAG_RECENT = "tag_recent_items"
        var mMaxIndex = 0
        /**
         * Exposed to Java as a plain static field.
         */
        @JvmField
        var mSelectPhotoMap = mutableMapOf<Int, Int>()

        /**
         * A null newId leaves the map unchanged; otherwise the entry for mSelectedIndex is
         * replaced.
         */
        fun updateSelect(mSelectedIndex: Int, newId: Int?) {
            newId?.let {
                mSelectPhotoMap[mSelectedIndex] = newId
            }
        }
    }
}
