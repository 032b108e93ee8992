/*
 * Parcelable holder of a component key, an optional SupportValueItem list and an optional
 * attribute map. Writing and reading share one layout: the key string, then for each collection an
 * int flag (0 for null, 1 for present), its size and its entries. Reads must therefore follow
 * exactly the order of writes.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class ComponentItem(
    var componentKey: String?,
    var supportValueList: List<SupportValueItem>?,
    var componentAttrMap: Map<String, Any>?
): Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().run {
            // A flag of 0 restores null without reading a size; an empty list was written as 1, 0
            // and comes back as an empty list.
            if (this == 0) return@run null
            val size = parcel.readInt()
            ArrayList<SupportValueItem>(size).apply {
                repeat(size) {
                    add(SupportValueItem.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().run {
            if (this == 0) return@run null
            val size = parcel.readInt()
            // LinkedHashMap keeps the entries in the order they were written.
            LinkedHashMap<String?, Any?>(size).apply {
                repeat(size) {
                    put(parcel.readString(), parcel.readValue(ComponentItem::class.java.classLoader))
                }
            } as Map<String, Any>
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(componentKey)
        supportValueList.`let` {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { item ->
                    item.writeToParcel(parcel, flags)
                }
            } else {
                parcel.writeInt(0)
            }
        }
        componentAttrMap.`let` {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { item ->
                    parcel.writeString(item.key)
                    // Values go through writeValue, so each must be a type Parcel can marshal;
                    // readValue resolves classes with ComponentItem's class loader.
                    parcel.writeValue(item.value)
                }
            } else {
                parcel.writeInt(0)
            }
        }
    }


    companion object CREATOR : Parcelable.Creator<ComponentItem> {
        override fun createFromParcel(parcel: Parcel): ComponentItem {
            return ComponentItem(parcel)
        }

        override fun newArray(size: Int): Array<ComponentItem?> {
            return arrayOfNulls(size)
        }
    }
}
