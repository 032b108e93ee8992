/*
 * Holds album display options that Gson reads by their @SerializedName keys and that are passed
 * between Android components as a Parcelable. The parcel constructor first builds an instance with
 * the defaults, then overwrites each option in the same order writeToParcel writes them, so any
 * added field must change in both places together. items sits outside that scheme: it is not
 * parceled and plays no part in equals, hashCode or toString.
 */
package com.cydelor.base.album

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.google.android.exoplayer2.MediaItem

/**
 * Only type has a public setter; the other options are private vars read through the is/get
 * functions below.
 */
@Suppress("CanBeParameter")
class Property(
    @SerializedName("enableRecentLayout")
    private var enableRecentLayout: Boolean = true,
    @SerializedName("enableShowItemForeground")
    private var enableShowItemForeground: Boolean = false,
    @SerializedName("enableCamera")
    private var enableCamera: Boolean = false,
    @SerializedName("type")
    var type: Int = 1,
    @SerializedName("preferVideo")
    private var preferVideo: Boolean = false,
    @SerializedName("preferTabMode")
    private var preferTabMode: Int = 2,
    @SerializedName("paddingBottom")
    private var paddingBottom: Int = 0,
) : Parcelable {

    private constructor(parcel: Parcel) : this() {
        // Booleans are stored inverted: writeToParcel writes 0 for true and 1 for false, so == 0
        // reads back true, and both sides must keep this encoding.
        enableRecentLayout = parcel.readInt() == 0
        enableShowItemForeground = parcel.readInt() == 0
        enableCamera = parcel.readInt() == 0
        type = parcel.readInt()
        preferVideo = parcel.readInt() == 0
        preferTabMode = parcel.readInt()
        paddingBottom = parcel.readInt()
    }

    /**
     * A copy rebuilt from a parcel starts with an empty list here, whatever the original held.
     */
    @JvmField
    var items: MutableList<MediaItem> = mutableListOf()

    fun isEnableRecentLayout() = enableRecentLayout

    fun isEnableShowItemForeground() = enableShowItemForeground

    fun isEnableCamera() = enableCamera

    fun isPreferVideo() = preferVideo

    fun getPreferTabMode() = preferTabMode

    fun getPaddingBottom() = paddingBottom

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Property) return false

        if (enableRecentLayout != other.enableRecentLayout) return false
        if (enableShowItemForeground != other.enableShowItemForeground) return false
        if (enableCamera != other.enableCamera) return false
        if (type != other.type) return false
        if (preferVideo != other.preferVideo) return false
        if (preferTabMode != other.preferTabMode) return false
        if (paddingBottom != other.paddingBottom) return false

        return true
    }

    override fun hashCode(): Int {
        // This hash uses a 31 multiplier over the same seven fields as equals. With all defaults,
        // the running result goes 1, 31, 961, 29792, 923552, 28630114, 887533534.
        var result = if (enableRecentLayout) 1 else 0
        result = 31 * result + (if (enableShowItemForeground) 1 else 0)
        result = 31 * result + (if (enableCamera) 1 else 0)
        result = 31 * result + type
        result = 31 * result + (if (preferVideo) 1 else 0)
        result = 31 * result + preferTabMode
        result = 31 * result + paddingBottom
        return result
    }

    override fun toString(): String {
        return "Property(enableRecentLayout=$enableRecentLayout, enableShowItemForeground=$enableShowItemForeground, enableCamera=$enableCamera, type=$type, preferVideo=$preferVideo, preferTabMode=$preferTabMode, paddingBottom=$paddingBottom)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enableRecentLayout) 0 else 1)
        parcel.writeInt(if (enableShowItemForeground) 0 else 1)
        parcel.writeInt(if (enableCamera) 0 else 1)
        parcel.writeInt(type)
        parcel.writeInt(if (preferVideo) 0 else 1)
        parcel.writeInt(preferTabMode)
        parcel.writeInt(paddingBottom)
    }

    companion object CREATOR : Parcelable.Creator<Property> {
        override fun createFromParcel(parcel: Parcel): Property {
            return Property(parcel)
        }

        override fun newArray(size: Int): Array<Property?> {
            return arrayOfNulls(size)
        }
    }
}
