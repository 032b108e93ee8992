/*
 * Holds template settings that Gson fills from JSON keys given by the SerializedName annotations,
 * and lets them travel between Android components as a Parcelable. writeToParcel and
 * createFromParcel hand-code one flat binary layout, so they must read and write the same fields,
 * in the same order, with the same encoding.
 */
package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Reference fields stay nullable, and scalar fields keep Kotlin defaults, such as resImageNum 1
 * and useinGrowth false, for when the constructor is called without them.
 */
data class TemplateExtra(
    @SerializedName("videoRatio")
    var videoRatio: String?,

    @SerializedName("fileName")
    var  fileName: String?,

    @SerializedName("resImageNum")
    var  resImageNum: Int = 1,

    @SerializedName("resMediaCfg")
    var  resMediaCfg: ArrayList<String>?,

    @SerializedName("category")
    var  category:Int = CategoryType.DYNAMIC.value,

    @SerializedName("resDep")
    var  resDep: ArrayList<String>?,

    @SerializedName("projectId")
    var  projectId: String?,

    @SerializedName("modelId")
    var  modelId: String?,

    @SerializedName("templateId")
    var  templateId: String?,

    @SerializedName("effectsType")
    var  effectsType: String?,

    @SerializedName("imageEffectType")
    var  imageEffectType: String?,

    @SerializedName("gender")
    var  gender: String?,

    @SerializedName("skinColor")
    var  skinColor: String?,

    @SerializedName("styleName")
    var  styleName: String?,

    @SerializedName("mod_id")
    var  mod_id: String?,

    @SerializedName("disableGlobalDriven")
    var  disableGlobalDriven: Boolean?,

    @SerializedName("router")
    var  router: String?,

    @SerializedName("useinGrowth")
    var  useinGrowth: Boolean = false,

    @SerializedName("ifFace")
    var  ifFace: Boolean?= true,

    @SerializedName("controlNetId")
    var  controlNetId: String?,

    @SerializedName("color")
    var  color: String?,

    @SerializedName("example")
    var  example: String? = null,

    @SerializedName("single")
    var  single: Boolean? = false,

    @SerializedName("templateScene")
    var  templateScene: Int? = 1,

    @SerializedName("groupId")
    var  groupId: Int? = 0,

    @SerializedName("frame")
    var  frame: Boolean? = true,

    @SerializedName("pictures")
    var  pictures: Int? = 0,

    @SerializedName("modelList")
    var modelList: List<ModelItem>? = null

) : Parcelable {

    // Zero means that no file descriptors are written into the parcel.
    override fun describeContents(): Int = 0

    // The write order below is the wire format, and createFromParcel reads it back step by step,
    // so adding, removing or reordering a field here needs the same change there, or every later
    // read is shifted.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeString accepts null, and readString returns it, so nullable strings need no
        // presence flag.
        out.writeString(videoRatio)
        out.writeString(fileName)
        out.writeInt(resImageNum)
        // writeStringList records a null list, and createStringArrayList returns null for it, so
        // null survives the round trip.
        out.writeStringList(resMediaCfg)
        out.writeInt(category)
        out.writeStringList(resDep)
        out.writeString(projectId)
        out.writeString(modelId)
        out.writeString(templateId)
        out.writeString(effectsType)
        out.writeString(imageEffectType)
        out.writeString(gender)
        out.writeString(skinColor)
        out.writeString(styleName)
        out.writeString(mod_id)
        // Nullable values are written as a presence flag followed by the value
        if (disableGlobalDriven == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(if (disableGlobalDriven == true) 1 else 0) }
        out.writeString(router)
        // useinGrowth cannot be null, so it is written as a bare 1 or 0 with no presence flag, and
        // read back with one readInt.
        out.writeInt(if (useinGrowth) 1 else 0)
        // For example, ifFace = false writes 1 then 0, and ifFace = null writes only 0, so the
        // reader must check the flag before reading a second int.
        if (ifFace == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(if (ifFace == true) 1 else 0) }
        out.writeString(controlNetId)
        out.writeString(color)
        out.writeString(example)
        if (single == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(if (single == true) 1 else 0) }
        // A var property cannot be smart-cast after the null check, so !! unwraps a value that the
        // check has just found to be non-null.
        if (templateScene == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(templateScene!!) }
        if (groupId == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(groupId!!) }
        if (frame == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(if (frame == true) 1 else 0) }
        if (pictures == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(pictures!!) }
        // The layout is flag, count, then each item's own fields; two models write 1, 2, then both
        // items one after the other.
        if (modelList == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(modelList!!.size)
            modelList!!.forEach { m -> m.writeToParcel(out, flags) }
        }
    }

    // Reads every value in exactly the order writeToParcel wrote it, into locals, then builds the
    // object once at the end.
    companion object CREATOR : Parcelable.Creator<TemplateExtra> {
        override fun createFromParcel(parcel: Parcel): TemplateExtra {
            val videoRatio = parcel.readString()
            val fileName = parcel.readString()
            val resImageNum = parcel.readInt()
            val resMediaCfg = parcel.createStringArrayList()
            val category = parcel.readInt()
            val resDep = parcel.createStringArrayList()
            val projectId = parcel.readString()
            val modelId = parcel.readString()
            val templateId = parcel.readString()
            val effectsType = parcel.readString()
            val imageEffectType = parcel.readString()
            val gender = parcel.readString()
            val skinColor = parcel.readString()
            val styleName = parcel.readString()
            val mod_id = parcel.readString()
            // The flag is read first, and the second readInt only runs when the flag is non-zero,
            // which matches the one or two ints the writer emitted.
            val disableGlobalDriven = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val router = parcel.readString()
            val useinGrowth = parcel.readInt() != 0
            val ifFace = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val controlNetId = parcel.readString()
            val color = parcel.readString()
            val example = parcel.readString()
            val single = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val templateScene = if (parcel.readInt() == 0) null else parcel.readInt()
            val groupId = if (parcel.readInt() == 0) null else parcel.readInt()
            val frame = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val pictures = if (parcel.readInt() == 0) null else parcel.readInt()
            val modelList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                // The list is presized to the count, and ModelItem.CREATOR must consume exactly
                // the bytes that ModelItem.writeToParcel produced for each item.
                ArrayList<ModelItem>(size).also { list ->
                    repeat(size) { list.add(ModelItem.CREATOR.createFromParcel(parcel)) }
                }
            }
            // Arguments are positional, so their order must match the constructor's parameter
            // order, not the parcel order alone.
            return TemplateExtra(
                videoRatio, fileName, resImageNum, resMediaCfg, category, resDep, projectId, modelId,
                templateId, effectsType, imageEffectType, gender, skinColor, styleName, mod_id,
                disableGlobalDriven, router, useinGrowth, ifFace, controlNetId, color, example,
                single, templateScene, groupId, frame, pictures, modelList
            )
        }
        /**
         * Returns an array of nulls, as the Parcelable contract expects for typed array creation.
         */
        override fun newArray(size: Int): Array<TemplateExtra?> = arrayOfNulls(size)
    }
}
