/*
 * Holds credit and free counts plus an exchange code type, mapped from JSON by Gson and passed
 * through a Parcel as three ints.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * exchangeCodeType falls back to 1 when callers omit it.
 */
data class ExchangeData(
    @SerializedName("creditCount")
    var creditCount: Int,
    @SerializedName("freeCount")
    var freeCount: Int,
    @SerializedName("exchangeCodeType")
    var exchangeCodeType: Int = 1
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The three ints are read back by position in createFromParcel, so reordering either side
     * breaks decoding.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(creditCount)
            writeInt(freeCount)
            writeInt(exchangeCodeType)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExchangeData> {
        override fun createFromParcel(parcel: Parcel): ExchangeData {
            return ExchangeData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ExchangeData?> {
            return arrayOfNulls(size)
        }
    }
}
