/*
 * Holds one image style entry and parcels its six strings and URL list in constructor order, so
 * createFromParcel can read them back positionally.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class RefToImageStyleItem(
    var modelId: String?,
    var tplNo: String?,
    var effectVideoImageUrl: String?,
    var effectVideoUrl: String?,
    var effectPromptI18nKey: String?,
    var prompt: String?,
    var effectRefResUrlList: List<String>?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(modelId)
            writeString(tplNo)
            writeString(effectVideoImageUrl)
            writeString(effectVideoUrl)
            writeString(effectPromptI18nKey)
            writeString(prompt)
            // writeStringList records a null list differently from an empty one, so
            // createStringArrayList returns null or an empty list to match.
            writeStringList(effectRefResUrlList)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RefToImageStyleItem> {
        override fun createFromParcel(parcel: Parcel): RefToImageStyleItem {
            // The read order must stay in step with writeToParcel; adding a field means changing
            // both methods in the same position.
            return RefToImageStyleItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<RefToImageStyleItem?> = arrayOfNulls(size)
    }
}
