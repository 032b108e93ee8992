package com.cydelor.edit.aiphoto

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import databinding.AiPhotoEraseActivityBinding
import com.cydelor.base.AppSettings2
import com.cydelor.base.engine.applyClickEffect
import com.cydelor.common.utils.DoubleClickUtils
import edit.ui.list.TextRatioAdapter
import listener.AudioPickListener

/**
 * Erase screen of the AI photo editor.
 */
class AiPhotoEraseActivity : AiPhotoEditBaseActivity(), AudioPickListener {
    private lateinit var binding: AiPhotoEraseActivityBinding
    private val ratioAdapter: TextRatioAdapter by lazy {
        TextRatioAdapter().apply {
            setOnItemSelected { }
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

    override val routePath: String
        get() = "/edit/aiphotoerase"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base onCreate may already have finished the activity. Returning leaves binding
        // uninitialized, so isBindingReady() stays false.
        if (isActivityDestroyed()) {
            return
        }
        binding = AiPhotoEraseActivityBinding.inflate(layoutInflater)
        setContentView(binding.contentLayout)
        initCropViews()
        showBannerAd()
    }

    /**
     * Re-reads the replace setting on every resume, so a change made while the screen was paused
     * shows here.
     */
    override fun onResume() {
        super.onResume()
        updateReplaceVisibility()
    }

    /**
     * False while the lateinit binding is unset, which happens when onCreate returned early.
     */
    override fun isBindingReady(): Boolean  = this::binding.isInitialized

    override fun onImagePicked(path: String) {
        TODO("Not yet implemented")
    }

    override fun onCropContainerChanged() {
    }

    override fun initCropViews() {
        super.initCropViews()

        binding.headerBinding.root.applyClickEffect().setOnClickListener(this::onCropTapped)

        updateReplaceVisibility()
    }

    private fun onCropTapped(view: View) {
        if (DoubleClickUtils.isFastClick().not()) {
            return
        }
    }

    private fun updateReplaceVisibility() {
        // A replace setting of true hides the header's replace icon.
        val disableReplace = AppSettings2.isReplaceDisabled(false)
        if (disableReplace) {
            binding.headerBinding.replaceIv.visibility = View.GONE
        } else {
            binding.headerBinding.replaceIv.visibility = View.VISIBLE
        }
    }
}
