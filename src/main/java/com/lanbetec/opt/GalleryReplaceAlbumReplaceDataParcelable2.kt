package com.lanbetec.opt

import com.cydelor.base.album.AlbumReplaceDataParcelable

class GalleryReplaceAlbumReplaceDataParcelable2 : (() -> AlbumReplaceDataParcelable) {

    override fun invoke(): AlbumReplaceDataParcelable {
        throw NullPointerException()
    }
}
