/*
 * Shows the photo passed in by the base activity in an image view inside the crop container, and
 * keeps the replace icon in line with a setting. Replacing the photo shows the new one and then
 * opens the face-combine task screen. VIP users go straight there, and other users go after a
 * reward ad.
 */
package com.cydelor.edit.aiphoto

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import databinding.AiPhotoEraseActivityBinding
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.engine.applyPressFeedback
import com.cydelor.common.utils.DoubleClickUtils
import edit.ui.list.TextRatioAdapter
import listener.AudioPickListener

/**
 * Erase screen of the AI photo editor.
 */
class AiPhotoEraseActivity : AiPhotoEditBaseActivity(), AudioPickListener {
    private lateinit var binding: AiPhotoEraseActivityBinding
    /**
     * Created only on first use.
     */
    private val ratioAdapter: TextRatioAdapter by lazy {
        TextRatioAdapter().apply {
            setOnItemClickListener { }
        }
    }

    override val logTag: String
        get() = "AiPhotoEraseActivity"

    override val backButton: View
        get() = binding.footerBinding.ivBack

    override val adContainer: ViewGroup
        get() = binding.flAdContainer

    override val cropContainer: ViewGroup
        get() = binding.flCropContainer

    override val replaceButton: View
        get() = binding.footerBinding.ivReplace

    override val topNotchView: View
        get() = binding.viewTopNotchTool

    override fun getRoutePath(): String = "/edit/aiphotoerase"

    /**
     * Nothing is inflated when isActivityGone() holds. The binding must be inflated before
     * initCropViews, because the base reads its views through the overridden properties.
     * singlePath!! relies on the base onCreate having checked the path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isActivityGone()) {
            return
        }
        binding = AiPhotoEraseActivityBinding.inflate(layoutInflater)
        setContentView(binding.contentLayout)
        initCropViews()
        showPhoto(singlePath!!)
        showBannerAd()
    }

    override fun onResume() {
        super.onResume()
        // The replace setting is read again on each resume, so a change made while the screen was
        // in the background shows when it returns.
        updateReplaceVisibility()
    }

    /**
     * Lets the base cancelAds skip view cleanup when onCreate returned before the binding was
     * inflated.
     */
    override fun isBindingReady(): Boolean  = this::binding.isInitialized

    /**
     * A replacement photo is shown like the first one, then the screen goes on as the other tools
     * do: VIP users at once, everyone else after the reward ad.
     */
    override fun onImagePicked(path: String) {
        singlePath = path
        showPhoto(path)
        if (AppSettings2.isVip(false)) {
            openFaceFusion()
        } else {
            runAfterRewardAd { openFaceFusion() }
        }
    }

    /** The crop container holds one image view with the photo, fitted to its size. */
    private fun showPhoto(path: String) {
        val imageView = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        binding.flCropContainer.removeAllViews()
        binding.flCropContainer.addView(
            imageView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        Glide.with(this).load(path).into(imageView)
    }

    private fun openFaceFusion() {
        // The crop layout listener and banner are detached before leaving. The current photo is
        // sent as a one-element list, and the template and the incoming trace extra are passed
        // along.
        cancelAds()
        onBeforeNavigate()
        ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "tool_erase")
            .withStringArrayList("intent_photo_path", arrayListOf(singlePath.toString()))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
            .navigate(this)
    }

    /**
     * Nothing needs recomputing: the image view matches the container, and FIT_CENTER rescales the
     * photo on its own.
     */
    override fun onCropContainerChanged() {
    }

    override fun initCropViews() {
        super.initCropViews()

        binding.headerBinding.root.applyPressFeedback().setOnClickListener(this::onCropTapped)

        updateReplaceVisibility()
    }

    private fun onCropTapped(view: View) {
        if (DoubleClickUtils.isFastClick().not()) {
            return
        }
    }

    private fun updateReplaceVisibility() {
        val disableReplace = AppSettings2.isReplaceDisabled(false)
        if (disableReplace) {
            binding.headerBinding.replaceIv.visibility = View.GONE
        } else {
            binding.headerBinding.replaceIv.visibility = View.VISIBLE
        }
    }
}
