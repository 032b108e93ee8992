/*
 * Bundles a model entry's numeric attributes, text fields, icon URLs and four nested lists of
 * tagItem, ComponentItem, RefTemplate and EffectTpl records, and makes the whole tree transferable
 * through Android Parcels. writeToParcel emits every field in declaration order: nullable scalars
 * and lists go behind a 0/1 presence flag, and lists also carry a size prefix followed by each
 * element's own parcel output. CREATOR.createFromParcel consumes the same sequence in the same
 * order to rebuild the object. Any field that is added, removed or reordered must change
 * identically on both sides, or every later read is shifted.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable

data class RefToVideoStyleItem(
    var modelId: Int?,
    var modelAbility: Int?,
    var modelName: String?,
    var modelDescI18nKey: String?,
    var modelDesc: String?,
    var modelIconUrl: String?,
    var isHot: Int?,
    var isNew: Int?,
    var topRightIconUrl: List<String>?,
    var modelType: Int?,
    var model: String?,
    var isDefault: Boolean?,
    var unlockType: Int?,
    var tagList: List<tagItem>?,
    var componentItemList: List<ComponentItem>?,
    var templateList: List<RefTemplate>?,
    var effectTplList: List<EffectTpl>?
) : Parcelable {

    // Nullable values are written as a presence flag (0/1) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // modelId is a mutable var, so Kotlin cannot smart-cast it after the null check, and !!
        // reads it as non-null; for example, null writes the single int 0, while 5 writes 1 then
        // 5.
        if (modelId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(modelId!!)
        }
        if (modelAbility == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(modelAbility!!)
        }
        // Strings need no flag because Parcel.writeString records null itself and readString
        // returns it as null.
        parcel.writeString(modelName)
        parcel.writeString(modelDescI18nKey)
        parcel.writeString(modelDesc)
        parcel.writeString(modelIconUrl)
        if (isHot == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isHot!!)
        }
        if (isNew == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isNew!!)
        }
        // writeStringList encodes a null list on its own, so createStringArrayList on the read
        // side gets null back rather than an empty list.
        parcel.writeStringList(topRightIconUrl)
        if (modelType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(modelType!!)
        }
        parcel.writeString(model)
        // The Boolean is stored as an int after its flag: true gives 1,1, false gives 1,0 and null
        // only 0.
        if (isDefault == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isDefault!!) 1 else 0)
        }
        if (unlockType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unlockType!!)
        }

        // Each list writes its flag, its size, then every tagItem's own bytes inline with no
        // per-item length, so tagItem's writeToParcel must match exactly what tagItem.CREATOR
        // reads; two items give 1, 2, item1, item2, while an empty list gives 1, 0 and comes back
        // empty, not null.
        if (tagList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tagList!!.size)
            tagList!!.forEach { item -> item.writeToParcel(parcel, flags) }
        }

        if (componentItemList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(componentItemList!!.size)
            componentItemList!!.forEach { item -> item.writeToParcel(parcel, flags) }
        }

        if (templateList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(templateList!!.size)
            templateList!!.forEach { item -> item.writeToParcel(parcel, flags) }
        }

        if (effectTplList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(effectTplList!!.size)
            effectTplList!!.forEach { item -> item.writeToParcel(parcel, flags) }
        }
    }

    /**
     * 0 declares that the flattened content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RefToVideoStyleItem> {
        override fun createFromParcel(parcel: Parcel): RefToVideoStyleItem {
            // The condition reads the flag first, and only a nonzero flag triggers the second
            // readInt for the value, mirroring the write order.
            val modelId = if (parcel.readInt() == 0) null else parcel.readInt()
            val modelAbility = if (parcel.readInt() == 0) null else parcel.readInt()
            val modelName = parcel.readString()
            val modelDescI18nKey = parcel.readString()
            val modelDesc = parcel.readString()
            val modelIconUrl = parcel.readString()
            val isHot = if (parcel.readInt() == 0) null else parcel.readInt()
            val isNew = if (parcel.readInt() == 0) null else parcel.readInt()
            val topRightIconUrl = parcel.createStringArrayList()
            val modelType = if (parcel.readInt() == 0) null else parcel.readInt()
            val model = parcel.readString()
            // Any nonzero stored int becomes true.
            val isDefault = if (parcel.readInt() == 0) null else parcel.readInt() != 0

            val unlockType = if (parcel.readInt() == 0) null else parcel.readInt()

            var tagList: ArrayList<tagItem>? = null
            // Any flag other than 0 counts as present, and the size read next drives exactly that
            // many element reads.
            if (parcel.readInt() == 0) {
                tagList = null
            } else {
                val tagListSize = parcel.readInt()
                // The list is presized to the read count; a negative count from mismatched data
                // makes this constructor throw IllegalArgumentException.
                tagList = ArrayList<tagItem>(tagListSize)
                for (i in 0 until tagListSize) {
                    tagList.add(tagItem.CREATOR.createFromParcel(parcel))
                }
            }

            var componentItemList: ArrayList<ComponentItem>? = null
            if (parcel.readInt() == 0) {
                componentItemList = null
            } else {
                val componentItemListSize = parcel.readInt()
                componentItemList = ArrayList<ComponentItem>(componentItemListSize)
                for (i in 0 until componentItemListSize) {
                    componentItemList.add(ComponentItem.CREATOR.createFromParcel(parcel))
                }
            }

            var templateList: ArrayList<RefTemplate>? = null
            if (parcel.readInt() == 0) {
                templateList = null
            } else {
                val templateListSize = parcel.readInt()
                templateList = ArrayList<RefTemplate>(templateListSize)
                for (i in 0 until templateListSize) {
                    templateList.add(RefTemplate.CREATOR.createFromParcel(parcel))
                }
            }

            var effectTplList: ArrayList<EffectTpl>? = null
            if (parcel.readInt() == 0) {
                effectTplList = null
            } else {
                val effectTplListSize = parcel.readInt()
                effectTplList = ArrayList<EffectTpl>(effectTplListSize)
                for (i in 0 until effectTplListSize) {
                    effectTplList.add(EffectTpl.CREATOR.createFromParcel(parcel))
                }
            }

            // Arguments are positional, so they must follow the constructor's parameter order.
            return RefToVideoStyleItem(
                modelId,
                modelAbility,
                modelName,
                modelDescI18nKey,
                modelDesc,
                modelIconUrl,
                isHot,
                isNew,
                topRightIconUrl,
                modelType,
                model,
                isDefault,
                unlockType,
                tagList,
                componentItemList,
                templateList,
                effectTplList
            )
        }

        /**
         * Parcel uses this when reading arrays of this type; every slot starts as null.
         */
        override fun newArray(size: Int): Array<RefToVideoStyleItem?> {
            return arrayOfNulls(size)
        }
    }
}
