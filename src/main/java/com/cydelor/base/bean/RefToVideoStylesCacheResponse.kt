/*
 * Holds a nullable list of style items, which Gson fills from the "ref2VideoModelList" key, and
 * flattens it into a Parcel as a presence flag, a count and each item in turn, which CREATOR reads
 * back in that same order.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RefToVideoStylesCacheResponse(
  @SerializedName("ref2VideoModelList") var styleList: MutableList<RefToVideoStyleItem>? = null
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RefToVideoStylesCacheResponse> {
      override fun createFromParcel(parcel: Parcel): RefToVideoStylesCacheResponse {
        return RefToVideoStylesCacheResponse(
          styleList = if (parcel.readInt() == 0) null else mutableListOf<RefToVideoStyleItem>().apply {
            repeat(parcel.readInt()) {
              add(RefToVideoStyleItem.CREATOR.createFromParcel(parcel))
            }
          }
        )
      }

      override fun newArray(size: Int): Array<RefToVideoStylesCacheResponse?> {
        return arrayOfNulls(size)
      }

    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    val _styleList = this.styleList
    if (_styleList == null) {
        out.writeInt(0)
    } else { 
        out.writeInt(1);
        out.writeInt(_styleList.size);
        _styleList.forEach { it.writeToParcel(out, flags) }
    }
  }
}
