/*
 * Shows export progress for a combined video, then opens the share screen once a saved file path
 * comes back. initView picks a VIP or standard progress view, places it below the divider and
 * hands it the lazily built export helper. The save callback either finishes on an empty path or
 * navigates to share, deferring the navigation through pendingAction while the activity is not in
 * the foreground. Returning from share (request 568) closes this screen, and back presses are also
 * passed to the export helper.
 */
package com.cydelor.edit.save

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.CombineExportHelper
import com.cydelor.edit.PreviewExportHelper
import com.cydelor.edit.save.view.SaveProgressView
import com.cydelor.edit.save.view.SaveProgressView2
import com.cydelor.edit.save.view.VipSaveProgressView
import export.ExportHelper
import app.edit.binding.ImageItemBinding
import listener.AudioPickListener
import app.analytics.AnalyticsTracker

class CombineSaveResActivity : BaseEditActivity(), AudioPickListener {
    /**
     * Internal so SubscribeObserver can log under the same tag.
     */
    internal val tag = "CombineSaveResActivity"
    private lateinit var binding: ImageItemBinding

    private var saveProgressView: SaveProgressView2? = null
    private var savedPath: String? = null
    private var saved = false
    /**
     * True between onResume and onPause; the save callback reads it to choose immediate or
     * deferred navigation.
     */
    private var resumed = false
    /**
     * Holds at most one deferred share navigation, which onResume runs and clears.
     */
    private var pendingAction: Runnable? = null
    private var templateRatio = Const.MODEL_RATIO
    private val homeFrom by lazy { intent.getStringExtra("key_home_from") }

    // Export helper
    private val exportHelper: ExportHelper by lazy {
        // "edit_page" uses the CombineExportHelper object; any other value or a missing extra
        // builds a PreviewExportHelper set up from the entry info, fusion resource path and
        // preview resolution extras. Being lazy, it is created on first use in bindFirstFrame.
        if ("edit_page" == intent.getStringExtra("key_mv_from")) {
            CombineExportHelper
        } else {
            PreviewExportHelper(
                this
            ).apply {
                setupExport(
                    intent.getParcelableExtra("key_mv_entry_info"),
                    intent.getStringExtra("fusion_resource_path"),
                    intent.getParcelableExtra("video_preview_resolution")
                )
            }
        }
    }

    override fun getRoutePath(): String {
        return "/edit/combinesaveres"
    }

    override fun fullscreenDefaultShowState() {
        fullscreenImplyHideState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageItemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Falls back to Const.MODEL_RATIO when the extra is absent; read before initView because
        // bindFirstFrame and the share route use it.
        templateRatio = intent.getFloatExtra(
            "template_ratio", Const.MODEL_RATIO
        )
        initView()
    }

    private fun initView() {
        // The divider height is only overridden when the notch height differs from the default.
        if (getStatusBarHeightNotch() != Const.STATUS_HEIGHT_DEFAULT) {
            binding.dividerView.layoutParams.height = getStatusBarHeightNotch()
        }
        binding.imageView.setOnClickListener { v: View -> onCancelClick(v) }

        val saveProgressView: SaveProgressView2
        val progressParentView: ConstraintLayout
        // Each branch yields one object held under two types: SaveProgressView2 for the save calls
        // and ConstraintLayout for adding it to the layout.
        if (AppSettings2.isVipUser(false)) {
            val view = VipSaveProgressView(this)
            saveProgressView = view
            progressParentView = view
        } else {
            val view = SaveProgressView(this)
            saveProgressView = view
            progressParentView = view
        }
        val layoutParams =
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        layoutParams.topToBottom = binding.dividerView.id
        layoutParams.bottomToBottom = binding.root.id
        binding.contentLayout.addView(progressParentView, layoutParams)
        // The progress view is added after the close image, so without this it would draw over the
        // image and take its touches.
        binding.imageView.bringToFront()
        this.saveProgressView = saveProgressView

        // Bind view
        saveProgressView.setEmptyAdClickListener { adContainer ->
            LiveEventBus
                .get<Boolean>("vip_live_bus_change")
                .observe(this@CombineSaveResActivity, SubscribeObserver(this, adContainer))
            ArouterHelper.getRouter().build("/other/subscribe")
                .withString("open_from", "save")
                .run {
                    // Request code 569 has no branch in onActivityResult, so returning from the
                    // subscribe screen leaves this screen open.
                    ActivityRouter.navigateForResultWithTransition(
                        this,
                        this@CombineSaveResActivity,
                        569
                    )
                }
        }
        this.saveProgressView?.bindFirstFrame(
            exportHelper,
            templateRatio
        ) { path: String? ->
            LogUtil.log(tag, "Video saved to $path.")
            savedPath = path
            // A null or empty path closes the screen without navigating.
            if (path.isNullOrEmpty()) {
                finish()
            } else {
                saved = true
                path?.let {
                    // If export completes while paused, the navigation is stored and replayed on
                    // the next onResume, so share is never opened from the background.
                    if (resumed)
                        jumpToCombineShare()
                    else Runnable { jumpToCombineShare() }.also { pendingAction = it }
                }
            }
        }
    }

    private fun onCancelClick(v: View) {
        // Cancel saving.
        AnalyticsTracker.trackEvent("template_save_cancel")
        onBackPressed()
    }

    private fun jumpToCombineShare() {
        // Template id and group default to "0" and category to 0 when absent.
        ArouterHelper.getRouter().build("/edit/combineshare")
            .withString("key_mv_from", "edit_page").withString("key_mv_path", savedPath)
            .withFloat("template_ratio", templateRatio)
            .withString("template_id", intent.getStringExtra("template_id") ?: "0")
            .withString("template_group", intent.getStringExtra("template_group") ?: "0")
            .withInt(
                "template_category",
                intent.getIntExtra("template_category", 0)
            ).withString("key_home_from", homeFrom)
            .withParcelable("key_mv_entry_info", intent.getParcelableExtra("key_mv_entry_info"))
            .withString("intent_aigc_task_id", intent.getStringExtra("intent_aigc_task_id"))
            .run {
                ActivityRouter.navigateForResultWithTransition(
                    this,
                    this@CombineSaveResActivity,
                    568
                )
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from the share screen, whatever its resultCode, closes this screen too.
        if (requestCode == 568)
            finish()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        AnalyticsTracker.trackEvent("edit_export_show")
        // Runs before clearing, so the deferred navigation happens once.
        pendingAction?.run {
            run()
            pendingAction = null
        }
        AnalyticsTracker.trackEventWithParam(
            "template_result_export_show",
            "type",
            if ("edit_page" == intent.getStringExtra("key_mv_from")) "MV" else "face"
        )
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Super runs first; the helper is then told about the back press, and a true result also
        // calls finish.
        if (exportHelper.onBackPressed())
            finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe-call because the field is only set inside initView.
        saveProgressView?.onDestroy()
    }
}
