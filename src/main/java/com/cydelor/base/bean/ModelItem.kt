package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One AI model a template can run on (TemplateExtra.modelList), with the credits a run costs.
 */
data class ModelItem(
    @SerializedName("modelId")
    var modelId: String? = null,
    @SerializedName("modelName")
    var modelName: String? = null,
    @SerializedName("credit")
    var credit: Int? = null,
    @SerializedName("newCredit")
    var newCredit: Int? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    // Nullable ints are a presence flag followed by the value; the read order in CREATOR matches.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(modelId)
        out.writeString(modelName)
        if (credit == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(credit!!) }
        if (newCredit == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(newCredit!!) }
    }

    companion object CREATOR : Parcelable.Creator<ModelItem> {
        override fun createFromParcel(parcel: Parcel): ModelItem = ModelItem(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        )

        override fun newArray(size: Int): Array<ModelItem?> = arrayOfNulls(size)
    }
}
