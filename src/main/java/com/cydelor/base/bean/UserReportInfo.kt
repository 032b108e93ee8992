/*
 * Holds a user's VIP report fields, filled by Gson from the JSON keys named in SerializedName, and
 * moves them through an Android Parcel. Each nullable Boolean or Int is stored as a presence flag
 * (0 for null, 1 otherwise) followed by its value, and the String comes last. createFromParcel
 * reads the same sequence, so both methods must change together.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserReportInfo(
    @SerializedName("vip")
    var vip: Boolean?,
    @SerializedName("expireTime")
    var expireTime: Int?,
    @SerializedName("purchaseTime")
    var purchaseTime: Int?,
    @SerializedName("hasVipRecord")
    var hasVipRecord: Boolean?,
    @SerializedName("productId")
    var productId: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        val vip = this.vip
        if (vip == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean is written as int 1 or 0; for example vip true writes 1 then 1, and vip
            // null writes only 0.
            out.writeInt(if (vip) 1 else 0)
        }

        val expireTime = this.expireTime
        if (expireTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(expireTime)
        }
        val purchaseTime = this.purchaseTime
        if (purchaseTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(purchaseTime)
        }
        val hasVipRecord = this.hasVipRecord
        if (hasVipRecord == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (hasVipRecord) 1 else 0)
        }
        // productId needs no flag because writeString and readString carry null themselves.
        out.writeString(productId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserReportInfo> =
            object : Parcelable.Creator<UserReportInfo> {
                override fun newArray(size: Int): Array<UserReportInfo?> {
                    return arrayOfNulls(size)
                }

                // Kotlin evaluates the arguments left to right, so in each conditional the first
                // readInt takes the flag and the second takes the value.
                override fun createFromParcel(parcel: Parcel): UserReportInfo {
                    return UserReportInfo(
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        parcel.readString()
                        )
                }
            }
    }
}
