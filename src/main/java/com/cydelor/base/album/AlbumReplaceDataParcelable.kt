package com.cydelor.base.album

import android.os.Parcel
import android.os.Parcelable

/**
 * The photo slot an editor asks the gallery to replace ("key_gallery_rp_data"): the slot [index],
 * whether the template is portrait, the [oldPath] it held, and the picked [path] the gallery
 * returns.
 */
class AlbumReplaceDataParcelable(
    var index: Int = 0,
    var path: String = "",
    var oldPath: String = "",
    private var portraitTemplate: Boolean = false,
) : Parcelable {

    fun isPortraitTemplate(): Boolean = portraitTemplate

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() == 1,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(path)
        parcel.writeString(oldPath)
        parcel.writeInt(if (portraitTemplate) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlbumReplaceDataParcelable> {
        override fun createFromParcel(parcel: Parcel) = AlbumReplaceDataParcelable(parcel)
        override fun newArray(size: Int): Array<AlbumReplaceDataParcelable?> = arrayOfNulls(size)
    }
}
