/*
 * Reports the outcome of a clip: a non-empty result path goes to the callback, while a null or
 * empty one logs an error, hides the gallery's loading dialog and shows a clip-failed toast.
 */
package com.lanbetec

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import gallery.R
import com.cydelor.common.utils.ToastUtils as ToastUtil

private class ClipResultCallback(private val galleryActivity: GallerySingleActivity, private val activity: Activity, private val callback: (clipPath: String) -> Unit) : (String?) -> Unit {
    override fun invoke(targetPath: String?) {
        if (targetPath == null || TextUtils.isEmpty(targetPath)) {
            Log.e("GalleryActivity", "Clip failed!")
            galleryActivity.hideLoading()
            ToastUtil.showToast(activity, R.string.clip_failed)
            return
        }
        callback(targetPath)
    }
}
