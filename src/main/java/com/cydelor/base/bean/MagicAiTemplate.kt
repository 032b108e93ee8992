/*
 * Describes an AI style template group with images, style name, style id list and a skin value,
 * filled from JSON by Gson and copied across a Parcel. The list is parcelled as a count followed
 * by each id, which CREATOR rebuilds in order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cydelor.common.utils.PathNameUtils

data class MagicAiTemplate(
    @SerializedName("groupId")
    var groupId: Int,
    @SerializedName("gender")
    var gender: Int,
    @SerializedName("coverImg")
    var coverImg: String,
    @SerializedName("detailImg")
    var detailImg: String,
    @SerializedName("styleName")
    var styleName: String?,
    @SerializedName("styleIds")
    var styleIdList: ArrayList<Int>,
    var skin: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(groupId)
            writeInt(gender)
            writeString(coverImg)
            writeString(detailImg)
            writeString(styleName)
            // The size goes first so the reader knows how many ints belong to the list; for ids
            // [3, 7] this writes 2, 3, 7.
            writeInt(styleIdList.size)
            styleIdList.forEach {
                writeInt(it)
            }
            writeInt(skin)
        }
    }

    /**
     * Passes styleName to PathNameUtils and returns an empty string when that yields null.
     */
    fun getDisplayName(): String {
        return PathNameUtils.getNameFromPath(styleName) ?: ""
    }

    companion object CREATOR : Parcelable.Creator<MagicAiTemplate> {
        override fun createFromParcel(parcel: Parcel): MagicAiTemplate {
            // coverImg and detailImg must be non-null in the parcel, since the reader asserts them
            // with !!.
            return MagicAiTemplate(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt().let { size ->
                    ArrayList<Int>(size).apply {
                        repeat(size) {
                            add(parcel.readInt())
                        }
                    }
                },
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MagicAiTemplate?> {
            return arrayOfNulls(size)
        }
    }
}
