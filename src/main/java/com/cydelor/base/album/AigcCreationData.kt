package com.cydelor.base.album

import android.os.Parcel
import android.os.Parcelable

/**
 * Marks a generation started from the AIGC creation flow ("intent_key_aigc_creation_data"); the
 * generation screen only asks whether it is there.
 */
class AigcCreationData() : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<AigcCreationData> {
        override fun createFromParcel(source: Parcel): AigcCreationData = AigcCreationData()
        override fun newArray(size: Int): Array<AigcCreationData?> = arrayOfNulls(size)
    }
}
