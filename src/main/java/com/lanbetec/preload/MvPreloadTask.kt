package com.lanbetec.preload

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.categoryDetail
import com.cydelor.base.imageNum
import com.cydelor.base.localPath
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.other.ResourceState
import com.cydelor.base.util.navigateWithOptions
import com.cydelor.common.utils.ToastUtils
import re.ActivityCombineTaskBinding
import resource.R

/**
 * MV templates are made in the template editor, not by an AI task: this preload fetches the
 * template's package (unless it is on disk already), showing the download as progress, then opens
 * the editor ("/edit/combineedit") with the picked photos in place of the preview. A failed
 * download says so and closes the screen.
 */
class MvPreloadTask(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var progress = 0

    private val stateCheck = object : Runnable {
        override fun run() {
            if (activity.isFinishing) return
            val name = templateItem.fileName?.takeIf { it.isNotEmpty() } ?: templateItem.resId.toString()
            when (ResourceStateManager.getInstance().getResourceLoadState(name)) {
                ResourceState.LOAD_SUCCESS -> openEditor()
                ResourceState.LOAD_FAILED -> {
                    ToastUtils.showToast(activity, R.string.export_failed)
                    activity.finish()
                }
                else -> {
                    // The package gives no byte count here: the progress creeps towards 99.
                    if (progress < 99) updateProgress(++progress)
                    handler.postDelayed(this, CHECK_INTERVAL)
                }
            }
        }
    }

    override fun startLoading() {
        binding.closeButton.setOnClickListener { onBackPressedAction() }
        val item = templateItem
        ResourceStateManager.getInstance().checkResource(item, appContext) {}
        if (item.isTemplateExist) {
            openEditor()
            return
        }
        ResourceStateManager.getInstance().loadResource(item, appContext)
        handler.post(stateCheck)
    }

    private fun openEditor() {
        handler.removeCallbacks(stateCheck)
        updateProgress(100)
        val item = templateItem
        val photos = ArrayList<CharSequence>(activity.intent.getStringArrayListExtra("intent_photo_path").orEmpty())
        ArouterHelper.getInstance().build("/edit/combineedit")
            .withParcelable("template_category_type_detail", item.categoryDetail)
            .withInt("template_category_type", item.categoryType)
            .withCharSequenceArrayList("gallerylist", photos)
            .withString("resource", item.localPath)
            .withInt("template_image_size", item.imageNum)
            .withParcelable("key_mv_entry_info", item)
            .navigateWithOptions(activity, true, false)
    }

    override fun onBackPressedAction() {
        handler.removeCallbacks(stateCheck)
        activity.finish()
    }

    companion object {
        private const val CHECK_INTERVAL = 200L
    }
}
