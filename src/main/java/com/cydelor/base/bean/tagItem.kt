/*
 * Holds a tag's optional icon URL and value text, and parcels them as two strings written and read
 * in the same order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class tagItem(
    var tagIconUrl:String?,
    var tagValue:String?
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString records null itself, so no flag is needed. Swapping these two calls would swap
     * the fields on read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(tagIconUrl)
        out.writeString(tagValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<tagItem> = object : Parcelable.Creator<tagItem> {
            override fun newArray(size: Int) = arrayOfNulls<tagItem?>(size)

            override fun createFromParcel(parcel: Parcel) = tagItem(
                parcel.readString(),parcel.readString()
            )

        }
    }
}
