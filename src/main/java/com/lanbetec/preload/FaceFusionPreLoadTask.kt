/*
 * Face fusion preload task that can hand its result back to the calling activity instead of
 * opening the preview.
 */
package com.lanbetec.preload

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lanbetec.facefusion.observer.FaceFusionIntentObserver
import re.ActivityCombineTaskBinding

class FaceFusionPreLoadTask(
    activity: FragmentActivity,
    binding: ActivityCombineTaskBinding
) : BaseAiPreLoadTask(activity, binding, activity as PreLoadListener) {
    init {
        val context = this@FaceFusionPreLoadTask.appContext
        val intent = activity.intent
        this.fusionCallback = FaceFusionIntentObserver(context, intent)
    }


    override fun navigateToPreview(path: String) {
        // An empty source counts as a return-to-caller launch, and a null callback or null value
        // also becomes the empty string here.
        val sourceMode = (this.fusionCallback?.getMvFrom() ?: "").isEmpty()
        if (sourceMode) {
            val activity = this.activity
            val resultIntent = Intent()
            resultIntent.putExtra("fusion_resource_path", path)
            // The fallback applies only when the value is null, so an empty string passes through
            // as "" rather than "FaceFusion".
            val mvFrom = fusionCallback?.getMvFrom() ?: "FaceFusion"
            resultIntent.putExtra("key_mv_from", mvFrom)
            val eInfos: ArrayList<String> = fusionCallback?.getPhotoPaths() ?: ArrayList()
            resultIntent.putStringArrayListExtra("intent_photo_path", eInfos)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            this.activity.finish()
        } else {
            super.navigateToPreview(path)
        }
    }
}
