package com.lanbetec.video

import com.cydelor.base.album.PhotoInfo
import java.io.File

/** The file the camera was asked to write, and the photo it took, until the gallery uses them. */
object CaptureCache {
    private var captureFile: String? = null
    private var newPhoto: PhotoInfo? = null

    @JvmStatic
    fun setCaptureFile(path: String?) {
        captureFile = path
    }

    @JvmStatic
    fun getCaptureFile(): File? = captureFile?.let { File(it) }

    @JvmStatic
    fun setNewPhoto(photo: PhotoInfo?) {
        newPhoto = photo
    }

    @JvmStatic
    fun getNewPhoto(): PhotoInfo? = newPhoto
}
