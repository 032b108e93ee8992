/*
 * Parcelable record of a processing job. It holds template fields plus two nullable parallel
 * lists: raw image paths and their crop rects. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. On read, null strings become "" and a missing imagePaths
 * becomes an empty list. CREATOR lets Android rebuild instances from a Parcel. create builds a
 * two-image job whose ids all come from the current time.
 */
package com.cydelor.edit.crop

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

data class HugProcessInfo(
    private val templateId: Int,
    private val templateGroup: String,
    private val fileName: String,
    private var imagePaths: List<String>,
    private var coverImage: String,
    private val poseSequenceId: String,
    private val effectType: Int,
    private var isHeadTailStyle: Boolean,
    var rawImagePaths: ArrayList<String>?,
    val rawImageCropRects: ArrayList<RectF>?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads must match writeToParcel field for field, so any added field has to go into both at
     * the same position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.createStringArrayList(),
        parcel.createTypedArrayList(RectF.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(templateId)
        dest.writeString(templateGroup)
        dest.writeString(fileName)
        dest.writeStringList(imagePaths)
        dest.writeString(coverImage)
        dest.writeString(poseSequenceId)
        dest.writeInt(effectType)
        // The boolean is stored as one byte, and the reader treats any nonzero byte as true.
        dest.writeByte(if (isHeadTailStyle) 1 else 0)
        // A null list is written as a -1 length, and the matching create call reads it back as
        // null, so null survives the round trip.
        dest.writeStringList(rawImagePaths)
        dest.writeTypedList(rawImageCropRects)
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<HugProcessInfo> {
                override fun createFromParcel(parcel: Parcel): HugProcessInfo {
                    return HugProcessInfo(parcel)
                }

                override fun newArray(size: Int): Array<HugProcessInfo?> {
                    return arrayOfNulls(size)
                }
            }

        fun create(
            firstImage: String,
            firstCropRect: RectF,
            endImage: String,
            endCropRect: RectF
        ): HugProcessInfo {
            // toInt keeps only the low 32 bits of the millisecond clock, so the id can be
            // negative. Two calls within the same millisecond get equal ids.
            val groupId = System.currentTimeMillis().toInt()
            // The same number serves as templateId, poseSequenceId text and effectType. The
            // crop-rect list holds the caller's RectF objects themselves, not copies.
            return HugProcessInfo(
                groupId, "", "tool",
                emptyList(), "",
                groupId.toString(), groupId, true,
                arrayListOf(firstImage, endImage), arrayListOf(firstCropRect, endCropRect)
            )
        }
    }
}
