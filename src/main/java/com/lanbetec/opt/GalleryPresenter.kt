package com.lanbetec.opt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.lanbetec.GalleryView
import facedetect.FaceDetector

/** The work a gallery option hands off: reading a picked photo, finding its faces, readying picks. */
class GalleryPresenter(private val view: GalleryView) {

    /** The picture at [path], scaled down to about 1024 px; null when it can't be read. */
    fun loadBitmap(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= 1024 || bounds.outHeight / (sample * 2) >= 1024) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    fun countFaces(bitmap: Bitmap): Int = FaceDetector.detect(bitmap)

    fun showLoading() = view.showLoading()

    fun hideLoading() = view.hideLoading()

    /** Readies each of [paths] in turn (compressed); [callback] gets the paths to use, in order. */
    fun compressAll(paths: List<String>, callback: (List<String>) -> Unit) {
        val out = ArrayList<String>()
        fun next() {
            if (out.size == paths.size) {
                callback(out)
                return
            }
            view.checkOption(paths[out.size]) { path ->
                out.add(path.ifEmpty { paths[out.size] })
                next()
            }
        }
        next()
    }
}
