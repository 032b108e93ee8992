/*
 * Hosts the shared screen for AI photo tools: a crop area, back and replace buttons, and a banner
 * ad. onCreate reads the template and photo path from the intent and finishes at once unless both
 * are present and the file exists. Subclasses supply the views through abstract properties and
 * must call initCropViews once those views exist. A photo picked for replacement comes back
 * through onActivityResult and reaches the subclass via onImagePicked. Resizes of the crop
 * container reach onCropContainerChanged, and cancelAds detaches that listener and the banner
 * views.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.edit.DimenRes
import ads.AdManager
import ads.BannerAdListener
import gallery.EditLauncher
import gallery.LaunchConfig
import java.io.File

/**
 * Base activity for AI photo editors with a crop container, a banner ad and photo replacement.
 */
abstract class AiPhotoEditBaseActivity : AiPhotoRewardAdActivity() {
    open val moduleName = "34"
    private val pageName = "39"

    /**
     * Set only here, from the launching intent; subclasses read it but cannot replace it.
     */
    var templateItem: TemplateItem? = null
        private set
    var singlePath: String? = null

    /**
     * Added to the crop container only after its first pre-draw, so the initial layout pass is not
     * reported as a change.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onCropContainerLayoutChanged(
                left = left,
                top = top,
                right = right,
                bottom = bottom,
                oldLeft = oldLeft,
                oldTop = oldTop,
                oldRight = oldRight,
                oldBottom = oldBottom,
            )
        }

    /**
     * The ad container is shown only after a banner loads and hidden again if showing fails; no
     * banner is shown once the activity is destroyed.
     */
    private val bannerAdListener: BannerAdListener = object : BannerAdListener {
        override fun onAdLoaded() {
            LogUtil.log(logTag, "Banner AD Load Success")
            adContainer.visibility = View.VISIBLE
        }

        override fun onAdShowFailed() {
            LogUtil.log(logTag, "Banner AD Show Failed")
            adContainer.visibility = View.GONE
        }

        override fun onAdDisplayed() {}

        override fun onAdClicked() {}

        override fun canShowAd(): Boolean {
            return !isActivityDestroyed()
        }

        override fun onAdClosed() {}

    }

    override val sceneKey: String
        get() = pageName

    override fun cancelAds() {
        super.cancelAds()
        // The abstract views come from subclass bindings that may not exist yet, for example when
        // onCreate finished early, so touching them would throw.
        if (isBindingReady().not()) return
        cropContainer.removeOnLayoutChangeListener(layoutChangeListener)
        adContainer.removeAllViews()
    }

    fun showBannerAd() {
        // VIP users never get a banner; any previous banner views are cleared first so only one
        // sits in the container.
        if (!VipManager.isVip(false) && AdManager.isBannerEnabled(moduleName)) {
            adContainer.removeAllViews()
            AdManager.showBanner(moduleName, bannerAdListener, adContainer)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        templateItem = intent.getParcelableExtra("key_mv_entry_info")
        val stringExtra = intent.getStringExtra("key_singlegallery_path")
        singlePath = stringExtra
        // The screen stays open only when the template is present and the path is non-empty and
        // names an existing file; every other case falls through to finish().
        if (templateItem != null && !stringExtra.isNullOrEmpty()) {
            if (File(singlePath!!).exists()) {
                return
            }
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (!VipManager.isVip(false)) {
            AdManager.resumeBanner(moduleName)
        }
    }

    override fun onPause() {
        super.onPause()
        if (!VipManager.isVip(false)) {
            AdManager.pauseBanner(moduleName)
        }
        HomeActivityTracker.setPaused(true)
        HomeActivityTracker.setLastActivity("AiPhotoCropActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any successful result carrying key_gallery_rp_data
        // is treated as a replacement photo; a missing or empty path is ignored.
        if (resultCode == Activity.RESULT_OK
            && data != null
            && data.hasExtra("key_gallery_rp_data")
        ) {
            val parcelableExtra = data.getParcelableExtra<AlbumReplaceDataParcelable>(
                "key_gallery_rp_data",
            )
            val path = parcelableExtra?.path
            LogUtil.log(logTag, path)
            if (!path.isNullOrEmpty()) {
                onImagePicked(path)
            }
        }
    }

    abstract fun isBindingReady(): Boolean

    abstract val backButton: View

    abstract val replaceButton: View

    abstract val cropContainer: ViewGroup

    abstract val adContainer: ViewGroup

    abstract val topNotchView: View

    abstract fun onCropContainerChanged()

    abstract fun onImagePicked(path: String)

    private fun onCropContainerLayoutChanged(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Layout passes that leave the bounds unchanged are ignored, so subclasses only hear about
        // real size or position changes.
        if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
            return
        }
        if (isActivityDestroyed()) {
            return
        }
        Log.d(logTag, "Crop container layout changed.")
        onCropContainerChanged()
    }

    open fun initCropViews() {
        // The notch spacer takes the status bar height only when it differs from the default;
        // otherwise the height from the layout is kept.
        if (getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT) {
            topNotchView.layoutParams.height = getStatusBarHeightNotch()
        }

        backButton.applyPressFeedback().setOnClickListener(this::onBackClicked)
        replaceButton.applyPressFeedback().setOnClickListener(this::onReplaceClicked)
        cropContainer.doOnPreDraw {
            it.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    open fun openTemplatePicker() {
        val config = LaunchConfig(0, true, 0, 1, false, false, -1)
        EditLauncher.launch(
            config,
            this,
            576,
            templateItem = templateItem,
        )
    }

    /**
     * Spreads itemCount fixed-width items across the screen width. With a 1080 px screen, 200 px
     * items, 4 items and 40 px edge margins, each gap is (1080 - 800 - 40 - 40) / 3 = 66 px.
     * itemCount must be at least 2, since the free width is split over itemCount - 1 gaps.
     */
    fun RecyclerView.createRatioDecoration(itemCount: Int): RecyclerView.ItemDecoration {
        val firstItemStartMargin =
            AppContextHolder.getAppContext().resources.getDimensionPixelOffset(DimenRes.ratioFirstItemMargin)
        val endMargin = AppContextHolder.getAppContext().resources.getDimensionPixelOffset(DimenRes.ratioLastItemMargin)
        val itemWidth = AppContextHolder.getAppContext().resources.getDimensionPixelOffset(DimenRes.ratioItemWidth)
        val mEdgeSpace = (ScreenUtils.getScreenWidth() - (itemWidth * itemCount) - firstItemStartMargin - endMargin) / (itemCount - 1)
        return createEdgeOffsetDecoration { outRect: Rect, first: Boolean, last: Boolean ->
            val isRtlLayout = ScreenUtils.isRtl(context)
            // In right-to-left layouts the offsets are mirrored: the first item's start margin and
            // the gaps go on the right, and the end margin on the left of the last item.
            if (isRtlLayout) {
                outRect.right = if (first) firstItemStartMargin else mEdgeSpace
                outRect.left = if (last) endMargin else 0
            } else {
                outRect.left = if (first) firstItemStartMargin else mEdgeSpace
                outRect.right = if (last) endMargin else 0
            }
        }
    }

    private fun onBackClicked(view: View) {
        if (DoubleClickUtils.isFastClick().not()) {
            return
        }
        finish()
    }

    private fun onReplaceClicked(view: View) {
        if (DoubleClickUtils.isFastClick().not()) {
            return
        }
        openTemplatePicker()
    }

    companion object
}
