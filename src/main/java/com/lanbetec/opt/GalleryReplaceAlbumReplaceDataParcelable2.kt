/*
 * Reads the replace slot parcelable stored under "key_gallery_rp_data" in the host's launch
 * extras; when it is absent, returns a newly constructed default instance.
 */
package com.lanbetec.opt

import com.cydelor.base.album.AlbumReplaceDataParcelable

class GalleryReplaceAlbumReplaceDataParcelable2(private val host: GalleryReplaceData) : (() -> AlbumReplaceDataParcelable) {

    override fun invoke(): AlbumReplaceDataParcelable {
        return GalleryReplaceData.getReplaceBundle(host).getParcelable("key_gallery_rp_data") ?: AlbumReplaceDataParcelable()
    }
}
