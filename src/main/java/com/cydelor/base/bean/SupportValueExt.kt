/*
 * Parcelable wrapper of one nullable icon URL; the single string that writeToParcel writes is the
 * only thing createFromParcel reads.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Extra display data of a SupportValueItem: the icon shown for the value.
 */
data class SupportValueExt(
    @SerializedName("iconUrl") var iconUrl: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportValueExt> = object : Parcelable.Creator<SupportValueExt> {
            // A null iconUrl survives the round trip, because Parcel strings carry null.
            override fun createFromParcel(parcel: Parcel) = SupportValueExt(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<SupportValueExt?>(size)
        }
    }
}
