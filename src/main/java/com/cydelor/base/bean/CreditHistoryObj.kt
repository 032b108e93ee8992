package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One entry of the credit history (CreditHistoryData.history): how many credits changed, why, and
 * when.
 */
data class CreditHistoryObj(
    @SerializedName("credits") var credits: Int?,
    @SerializedName("reason") var reason: String?,
    @SerializedName("createTime") var createTime: Long?
) : Parcelable {

    override fun describeContents(): Int = 0

    // Nullable numbers are a presence flag (0 = null) followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (credits == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(credits!!) }
        parcel.writeString(reason)
        if (createTime == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeLong(createTime!!) }
    }

    companion object CREATOR : Parcelable.Creator<CreditHistoryObj> {
        override fun createFromParcel(parcel: Parcel): CreditHistoryObj = CreditHistoryObj(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong()
        )

        override fun newArray(size: Int): Array<CreditHistoryObj?> = arrayOfNulls(size)
    }
}
