package com.lanbetec.opt

import android.os.Bundle
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.lanbetec.GalleryView

/** A replace launch: the slot to fill ("key_gallery_rp_data") among the launch extras. */
abstract class GalleryReplaceData(activity: BaseEditActivity, iGallery: GalleryView) : GalleryAlbumBaseHelper(activity, iGallery) {

    abstract val replaceData: AlbumReplaceDataParcelable

    /** The extras the gallery was launched with. */
    val replaceBundle: Bundle get() = activity.intent.extras ?: Bundle()

    companion object {

        fun getReplaceData(replaceData: GalleryReplaceData?): AlbumReplaceDataParcelable {
            return replaceData!!.replaceData
        }

        fun getReplaceBundle(replaceData: GalleryReplaceData?): Bundle {
            return replaceData!!.replaceBundle
        }
    }
}
