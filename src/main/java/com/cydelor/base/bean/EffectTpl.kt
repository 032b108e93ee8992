/*
 * Carries one effect template's model id, template number, media links, prompt text and reference
 * resource links. It writes them to a Parcel that CREATOR reads back in the same order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class EffectTpl(
    var modelId: Int?,
    var tplNo: String?,
    var effectVideoImageUrl: String?,
    var effectVideoUrl: String?,
    var effectPromptI18nKey: String?,
    var prompt: String?,
    var effectRefResUrlList: List<String>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // A leading flag tells whether a model id follows.
            val id = modelId
            // A null id writes only the 0 flag, so the reader skips reading an id whenever it sees
            // 0.
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }
            writeString(tplNo)
            writeString(effectVideoImageUrl)
            writeString(effectVideoUrl)
            writeString(effectPromptI18nKey)
            writeString(prompt)
            // A null list is written as a null marker, which createStringArrayList turns back into
            // null rather than an empty list.
            writeStringList(effectRefResUrlList)
        }
    }

    companion object CREATOR : Parcelable.Creator<EffectTpl> {
        override fun createFromParcel(parcel: Parcel): EffectTpl {
            return EffectTpl(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<EffectTpl?> {
            return arrayOfNulls(size)
        }
    }
}
