package com.lanbetec.video

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cydelor.base.util.MediaFileUtils
import com.lanbetec.camera.CameraActivity
import com.melnetor.gallery.version2.GalleryHeaderItem
import gallery.R

/** The camera tile at the head of the gallery grid; a tap runs [onCapture]. */
class MvCameraItem(private val activity: Activity, private val onCapture: Runnable) : GalleryHeaderItem {

    override fun createView(parent: ViewGroup): View = TextView(parent.context).apply {
        id = R.id.gallery_camera_tile
        text = parent.context.getString(R.string.gallery_camera_tile)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.gallery_camera_tile)
        setOnClickListener { onCapture.run() }
    }

    companion object {
        const val REQUEST_CAPTURE = 9010

        /**
         * Opens the camera screen for [action] (photo or video capture) writing to [outputPath]
         * (a new photo file when null, kept in [CaptureCache]); the result comes back with request
         * code 9010.
         */
        @JvmStatic
        fun startCamera(activity: Activity, action: String, outputPath: String?, forResult: Boolean) {
            val path = outputPath ?: MediaFileUtils.createImageFile(activity)
            CaptureCache.setCaptureFile(path)
            val intent = CameraActivity.intent(activity, action, path)
            if (forResult) activity.startActivityForResult(intent, REQUEST_CAPTURE) else activity.startActivity(intent)
        }
    }
}
