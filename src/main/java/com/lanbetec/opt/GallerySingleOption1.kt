/*
 * After writing a log line, wraps outPath in a new Intent as a one-element string list under
 * "albumList".
 */
package com.lanbetec.opt

import android.content.Intent
import com.cydelor.common.utils.LogUtil

class GallerySingleOption1(private val host: GalleryAlbumBaseHelper) : ((String) -> Unit) {

    override fun invoke(outPath: String) {
        LogUtil.log("GallerySingle", "openWithResult: Vip or Wait Time is null")
        val intent = Intent()
        val array = ArrayList<String>()
        array.add(outPath)
        intent.putStringArrayListExtra("albumList", array)
        // The host's gallery view receives the result through deliverResult.
        GalleryAlbumBaseHelper.getGalleryView(host).deliverResult(intent)
    }
}
