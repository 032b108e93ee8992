/*
 * Carries one selectable value with its display texts, a default marker and an optional extension,
 * and flattens it to and from an Android Parcel. writeToParcel stores each nullable number,
 * boolean or nested object as a presence flag (0 for null, 1 otherwise) followed by the value,
 * while strings go straight through writeString. CREATOR.createFromParcel reads the fields back in
 * exactly the same order, so adding or reordering a field needs matching edits on both sides.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class SupportValueItem(
    var id: Int?,
    var modelComponentRelaId: Int?,
    var value: String?,
    var displayValue: String?,
    var subDisplayValue: String?,
    var isDefaultValue: Boolean?,
    var supportValueExt: SupportValueExt?
): Parcelable {
    /**
     * Returning 0 declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        val id = this.id
        if (id == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(id)
        }
        val modelComponentRelaId = this.modelComponentRelaId
        if (modelComponentRelaId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(modelComponentRelaId)
        }
        out.writeString(value)
        out.writeString(displayValue)
        out.writeString(subDisplayValue)
        val isDefaultValue = this.isDefaultValue
        if (isDefaultValue == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean becomes int 1 or 0 and is read back as readInt() != 0; for example true
            // writes 1 then 1, and null writes only 0.
            out.writeInt(if (isDefaultValue) 1 else 0)
        }
        val supportValueExt = this.supportValueExt
        if (supportValueExt == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The nested object writes its fields inline with no length, so the reader depends on
            // SupportValueExt.CREATOR consuming exactly what this call wrote.
            supportValueExt.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportValueItem> = object : Parcelable.Creator<SupportValueItem> {
            override fun newArray(size: Int) = arrayOfNulls<SupportValueItem?>(size)

            // Arguments are evaluated left to right, so each flag is read before its value; for
            // example id 5 writes 1, 5 and comes back as 5.
            override fun createFromParcel(parcel: Parcel) = SupportValueItem(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else SupportValueExt.CREATOR.createFromParcel(parcel),
            )

        }
    }
}
