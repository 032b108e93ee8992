package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.cydelor.base.AppSettings2
import com.google.gson.annotations.SerializedName

/**
 * The remote "diversion_switch" config: where the app sends users on to the partner video editor
 * (home list, home banner, album). Each switch is open only when it is 1. The parsed value is
 * stored by AppSettings2.setDiversionFilmoraBean; the static checks read it from there, and a
 * missing config keeps every place closed.
 */
@Keep
class DiversionFilmoraBean(
    @SerializedName("home_list")
    var homeList: Int = 0,
    @SerializedName("home_banner")
    var homeBanner: Int = 0,
    @SerializedName("album")
    var album: Int = 0,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(homeList)
        parcel.writeInt(homeBanner)
        parcel.writeInt(album)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiversionFilmoraBean> =
            object : Parcelable.Creator<DiversionFilmoraBean> {
                override fun createFromParcel(parcel: Parcel): DiversionFilmoraBean =
                    DiversionFilmoraBean(parcel.readInt(), parcel.readInt(), parcel.readInt())

                override fun newArray(size: Int): Array<DiversionFilmoraBean?> = arrayOfNulls(size)
            }

        @JvmStatic
        fun isHomeListOpen(): Boolean = AppSettings2.diversionFilmoraBean?.homeList == 1

        @JvmStatic
        fun isHomeBannerOpen(): Boolean = AppSettings2.diversionFilmoraBean?.homeBanner == 1

        @JvmStatic
        fun isAlbumOpen(): Boolean = AppSettings2.diversionFilmoraBean?.album == 1
    }
}
