/*
 * Wraps a style list for JSON under its own key and for Parcel transfer. Items are written inline
 * through their own writeToParcel and read back through RefToImageStyleItem.CREATOR, so no class
 * name is stored.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RefToImageStylesCacheResponse(
    @SerializedName("refToImageStyleList")
    var styleList: List<RefToImageStyleItem>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Layout is a presence flag, then a count, then each item's fields; e.g. two items give 1,
        // 2, then two full item records.
        styleList.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.apply {
                    parcel.writeInt(size)
                    forEach { p -> p.writeToParcel(parcel, flags) }
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefToImageStylesCacheResponse> {
        override fun createFromParcel(parcel: Parcel): RefToImageStylesCacheResponse {
            return RefToImageStylesCacheResponse(
                parcel.readInt().let {
                    // A 0 flag yields null; an empty list was written as 1 then 0 and comes back
                    // as an empty ArrayList, not null.
                    if (it == 0) null
                    else parcel.readInt().let { size ->
                        ArrayList<RefToImageStyleItem>(size).apply {
                            repeat(size) { add(RefToImageStyleItem.CREATOR.createFromParcel(parcel)) }
                        }
                    }
                })
        }

        override fun newArray(size: Int): Array<RefToImageStylesCacheResponse?> {
            return arrayOfNulls(size)
        }
    }
}
