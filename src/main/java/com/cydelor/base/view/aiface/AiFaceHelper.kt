package com.cydelor.base.view.aiface

import android.app.Activity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.ActivityRouter
import history.TemplateHistory
import java.lang.ref.WeakReference

/**
 * Opens the result preview of an AI face task that finished while home was shown (the images it
 * made, or the file it saved), and records what the result page saves to the gallery.
 */
object AiFaceHelper {
    private val savedPaths = LinkedHashSet<String>()
    private var home: WeakReference<Activity>? = null

    /** The result at [path] was saved. */
    @JvmStatic
    fun markSaved(path: String) {
        savedPaths.add(path)
    }

    @JvmStatic
    fun isSaved(path: String): Boolean = path in savedPaths

    /** The saved result's template goes into the recent templates. */
    @JvmStatic
    fun saveHistory(path: String, item: TemplateItem?) {
        item?.let { TemplateHistory.getInstance().record(it) }
    }

    /** The screen that shows the results of tasks that finish in the background. */
    @JvmStatic
    fun bind(activity: Activity) {
        home = WeakReference(activity)
    }

    @JvmStatic
    fun showFaceFusionImages(activity: Activity, imagePath: List<String>, template: TemplateItem, from: String) {
        val postcard = ArouterHelper.getInstance().build("/gallery/fusionpreview")
            .withStringArrayList("intent_photo_path", ArrayList(imagePath))
            .withParcelable("key_mv_entry_info", template)
            .withString("face_fusion_from", from)
        ActivityRouter.navigate(postcard, home?.get() ?: activity)
    }

    @JvmStatic
    fun showFaceFusionSaved(activity: Activity, savedPath: String, from: String, template: TemplateItem) {
        val postcard = ArouterHelper.getInstance().build("/gallery/fusionpreview")
            .withString("fusion_resource_path", savedPath)
            .withParcelable("key_mv_entry_info", template)
            .withString("face_fusion_from", from)
        ActivityRouter.navigate(postcard, home?.get() ?: activity)
    }
}
