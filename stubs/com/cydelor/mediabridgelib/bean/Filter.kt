// Stand-in for the media bridge library's filter description (com.cydelor.mediabridgelib, not
// rebuilt): a filter is its unpacked package folder; its English name is the "englishName" of the
// folder's config.json, or the folder's name.
package com.cydelor.mediabridgelib.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import java.io.File

class Filter private constructor(val path: String?, val englishName: String?) : Parcelable {

    constructor(context: Context, path: String) : this(path, readName(path))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(englishName)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is Filter && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "Filter($englishName, $path)"

    companion object {
        private fun readName(path: String): String {
            val config = File(path, "config.json")
            val name = if (config.isFile) JSONObject(config.readText()).optString("englishName") else ""
            return name.ifEmpty { File(path).name }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Filter> {
            override fun createFromParcel(source: Parcel): Filter = Filter(source.readString(), source.readString())

            override fun newArray(size: Int): Array<Filter?> = arrayOfNulls(size)
        }
    }
}
