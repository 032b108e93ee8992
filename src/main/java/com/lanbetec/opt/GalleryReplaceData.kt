package com.lanbetec.opt

import android.os.Bundle
import com.lanbetec.GalleryCallback2
import com.cydelor.base.album.AlbumReplaceDataParcelable

class GalleryReplaceData : GalleryCallback2 {

    companion object {

        fun getReplaceData(replaceData: GalleryReplaceData?): AlbumReplaceDataParcelable {
            throw NullPointerException()
        }

        fun getReplaceBundle(replaceData: GalleryReplaceData?): Bundle {
            throw NullPointerException()
        }
    }
}
