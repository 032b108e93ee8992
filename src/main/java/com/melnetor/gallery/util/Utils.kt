package com.melnetor.gallery.util

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** Intents the gallery starts. */
object Utils {
    enum class TYPE { CAMERA }

    /** The system camera intent, writing its photo to a new file in the app's pictures folder. */
    @JvmStatic
    fun getIntent(context: Context, type: TYPE): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (type == TYPE.CAMERA) {
            val dir = context.getExternalFilesDir("camera") ?: File(context.filesDir, "camera")
            dir.mkdirs()
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
        }
        return intent
    }
}
