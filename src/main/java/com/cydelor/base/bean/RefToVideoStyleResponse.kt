/*
 * Carries a Gson-deserialized reply with a status code, an optional message and an optional
 * VideoModelWrapper payload, mapped from the short JSON keys c, m and d, and lets it pass through
 * Android Parcels. writeToParcel emits the code, the message, then a 0/1 flag with the wrapper's
 * own fields inline. CREATOR.createFromParcel reads them back in that same order, so the two sides
 * must change together.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RefToVideoStyleResponse (
    @SerializedName("c")
    override var code: Int,
    @SerializedName("m")
    override var message: String?,
    @SerializedName("d")
    val data: VideoModelWrapper?
): Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        // data is a val, so it smart-casts to non-null without !!; a null payload writes only the
        // 0 flag.
        if (data == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<RefToVideoStyleResponse> {
        override fun createFromParcel(parcel: Parcel): RefToVideoStyleResponse {
            val code = parcel.readInt()
            val message = parcel.readString()

            var data: VideoModelWrapper? = null
            if (parcel.readInt() == 0) {
                data = null
            } else {
                data = VideoModelWrapper.CREATOR.createFromParcel(parcel)
            }

            return RefToVideoStyleResponse(code, message, data)
        }

        override fun newArray(size: Int): Array<RefToVideoStyleResponse?> {
            return arrayOfNulls(size)
        }
    }
}
