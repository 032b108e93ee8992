/*
 * Parcelable state of one template photo, written and read in the same order: the path, the
 * filter, the filter path, then the intensity map as a count followed by key/value pairs. The
 * private Parcel constructor, reached through CREATOR, restores an element; the public constructor
 * takes only the path.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.cydelor.mediabridgelib.bean.Filter

/**
 * One photo of a template being edited: its path, its filter (with the filter's folder) and the
 * strength chosen for each filter path it was given.
 */
class StaticElement(var localImageTargetPath: String? = null) : Parcelable {
    var filter: Filter? = null
    var filterPath: String? = null
    /**
     * Keys may be null; a null key is written as a null string and read back as null.
     */
    val intensityMap = HashMap<String?, Float>()

    private constructor(parcel: Parcel) : this(parcel.readString()) {
        filter = parcel.readParcelable(Filter::class.java.classLoader)
        filterPath = parcel.readString()
        // repeat runs the count written first; each key is read before its value, matching
        // writeToParcel.
        repeat(parcel.readInt()) { intensityMap[parcel.readString()] = parcel.readFloat() }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(localImageTargetPath)
        dest.writeParcelable(filter, flags)
        dest.writeString(filterPath)
        dest.writeInt(intensityMap.size)
        intensityMap.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeFloat(value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StaticElement> {
            override fun createFromParcel(source: Parcel): StaticElement = StaticElement(source)

            override fun newArray(size: Int): Array<StaticElement?> = arrayOfNulls(size)
        }
    }
}
