/*
 * Wraps an optional list of RefToVideoStyleItem, read by Gson from the JSON key
 * "ref2VideoModelList", and moves it through an Android Parcel. The list is written as a presence
 * flag, then its size, then each item through the item's own writeToParcel. createFromParcel reads
 * back the same sequence.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VideoModelWrapper(
    @SerializedName("ref2VideoModelList")
    val styleList: List<RefToVideoStyleItem>?,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (styleList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size tells the reader how many items to rebuild; for example two items write 1,
            // 2, item, item. An empty list writes 1, 0 and comes back as an empty list, not null.
            out.writeInt(styleList.size)
            for (i in styleList) {
                i.writeToParcel(out, flags)
            }
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoModelWrapper> = object : Parcelable.Creator<VideoModelWrapper> {
            override fun newArray(size: Int) = arrayOfNulls<VideoModelWrapper>(size)

            override fun createFromParcel(parcel: Parcel) = VideoModelWrapper(
                if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    val list = ArrayList<RefToVideoStyleItem>(size)
                    for (i in 0 until size) {
                        list.add(RefToVideoStyleItem.CREATOR.createFromParcel(parcel))
                    }
                    list
                }
            )
        }
    }
}
