/*
 * Carries template settings and serializes them through Android's Parcel, so the object can travel
 * in an Intent or Bundle and be rebuilt. writeToParcel and CREATOR.createFromParcel must visit the
 * seven fields in the same order, with the same encoding.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class RefTemplate(
    var quality: Int?,
    var duration: Int?,
    var audio: Boolean?,
    var mode: String?,
    var credit: Int?,
    var hdCredit: Int?,
    var example: String?
) : Parcelable {
    /**
     * Each nullable Int or Boolean takes one int when null and two when set, so the parcel's
     * length depends on which fields are present.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // nullable values are written as a presence flag followed by the value
            quality.let {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(it)
                }
            }
            duration.let {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(it)
                }
            }
            audio.let {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    // The Boolean travels as an int, 1 or 0, after its presence flag; the reader
                    // turns any non-zero value back into true.
                    writeInt(if (it) 1 else 0)
                }
            }
            // Strings need no flag, because writeString records null itself and readString returns
            // it.
            writeString(mode)
            credit.let {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(it)
                }
            }
            hdCredit.let {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(it)
                }
            }
            writeString(example)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefTemplate> {
        /**
         * Arguments are evaluated left to right, matching the write order; e.g. a null quality is
         * read as a lone 0, so the next readInt is already duration's flag.
         */
        override fun createFromParcel(parcel: Parcel) = RefTemplate(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<RefTemplate>(size)
    }
}
