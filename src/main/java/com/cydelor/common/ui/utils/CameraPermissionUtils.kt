package com.cydelor.common.ui.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The camera permission: asked with request code 1. */
object CameraPermissionUtils {
    const val REQUEST_CODE = 1

    /** True when the camera may be used; otherwise asks for it and returns false. */
    @JvmStatic
    fun checkOrRequestCameraPermission(activity: Activity): Boolean {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
        return false
    }
}
