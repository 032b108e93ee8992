/*
 * Parcelable pair of the current credit balance and a list of CreditHistoryObj entries, both
 * nullable. Each field is written as an int presence flag followed by its data, and the parcel
 * constructor reads them back in the same order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreditHistoryData(
    @SerializedName("currentCredits") var currentCredits: Int?,
    @SerializedName("history") var history: List<CreditHistoryObj>?,
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readInt().run {
            if (this == 0) {
                return@run null
            }
            return@run parcel.readInt()
        },
        parcel.readInt().run {
            if (this == 0) {
                return@run null
            }
            // This size was written just after the flag; each entry is then rebuilt by
            // CreditHistoryObj's CREATOR in list order, so an empty list returns as empty rather
            // than null.
            val size = parcel.readInt()
            val list = ArrayList<CreditHistoryObj>(size)
            for (i in 0 until size) {
                val item = CreditHistoryObj.CREATOR.createFromParcel(parcel)
                list.add(item)
            }
            list
        }
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        currentCredits.`let` {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        history.`let` {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { item ->
                    item.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditHistoryData> {
        override fun createFromParcel(parcel: Parcel): CreditHistoryData {
            return CreditHistoryData(parcel)
        }

        override fun newArray(size: Int): Array<CreditHistoryData?> {
            return arrayOfNulls(size)
        }
    }
}
