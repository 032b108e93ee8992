package com.melnetor.gallery.messageevent

import android.net.Uri
import com.cydelor.base.album.PhotoInfo

/** A photo picked in the gallery, or just taken by the camera ([fromCamera]). */
class PhotoEvent @JvmOverloads constructor(val photoInfo: PhotoInfo, val fromCamera: Boolean = false) {
    val uri: Uri?
        get() = photoInfo.uriStr?.let { Uri.parse(it) }
            ?: photoInfo._data?.let { Uri.fromFile(java.io.File(it)) }
}
