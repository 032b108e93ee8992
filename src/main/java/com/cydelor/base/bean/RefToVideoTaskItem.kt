/*
 * Describes one reference-to-video task and flattens it into a Parcel field by field; CREATOR must
 * read the fields in exactly the order writeToParcel writes them, since a Parcel carries no field
 * names and any mismatch shifts every later value.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class RefToVideoTaskItem(
  var groupResource: String?,
  var imageUrls: MutableList<String>,
  var prompt: String,
  var ratio: String,
  var movementAmplitude: String?,
  var deviceToken: String?,
  var level: Int?,
  var example: String,
  var s3Path: String?,
  var entrance: String?,
  var videoUrls: MutableList<String>?,
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RefToVideoTaskItem> {
      override fun createFromParcel(parcel: Parcel): RefToVideoTaskItem {
        // The !! reads throw a NullPointerException if a null arrives for imageUrls, prompt, ratio
        // or example, and writeToParcel never writes null for these non-null properties.
        return RefToVideoTaskItem(
          groupResource = parcel.readString(),
          imageUrls = parcel.createStringArrayList()!!,
          prompt = parcel.readString()!!,
          ratio = parcel.readString()!!,
          movementAmplitude = parcel.readString(),
          deviceToken = parcel.readString(),
          level = if (parcel.readInt() == 0) null else parcel.readInt(),
          example = parcel.readString()!!,
          s3Path = parcel.readString(),
          entrance = parcel.readString(),
          videoUrls = parcel.createStringArrayList(),
        )
      }

      override fun newArray(size: Int): Array<RefToVideoTaskItem?> {
        return arrayOfNulls(size)
      }

    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(groupResource)
    out.writeStringList(imageUrls)
    out.writeString(prompt)
    out.writeString(ratio)
    out.writeString(movementAmplitude)
    out.writeString(deviceToken)
    // Level is written as a flag plus a value: null writes only 0, while 7 writes 1 then 7, which
    // matches the two-step read in CREATOR.
    level?.let {
        out.writeInt(1)
        out.writeInt(it)
    } ?: run {
      out.writeInt(0)
    }
    out.writeString(example)
    out.writeString(s3Path)
    out.writeString(entrance)
    out.writeStringList(videoUrls)
  }
}
