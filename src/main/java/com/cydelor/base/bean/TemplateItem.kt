package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.cydelor.base.constance.Const
import com.google.gson.annotations.SerializedName

/**
 * One template (or AI tool shown as a template) of the server's template list. Gson fills it from
 * the list JSON; [extra] is the template's extra settings as a JSON string and [extraObject] the
 * same settings parsed. Every value has a default, so `TemplateItem()` is an empty item. The first
 * 39 parameters are in the order the positional callers pass them.
 */
data class TemplateItem(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("resId") var resId: Int = 0,
    @SerializedName("version") var version: Long = 0L,
    /** Display name, a localized JSON text such as {"cn":"..","en":".."}. */
    @SerializedName("resShowName") var resShowName: String? = null,
    @SerializedName("nameColor") var nameColor: Int = 0,
    @SerializedName("nameEnable") var nameEnable: Int = 0,
    /** Static cover. */
    @SerializedName("iconUrl") var iconUrl: String? = null,
    /** Animated cover, played on the home list. */
    @SerializedName("dynamicThumbUrl") var dynamicThumbUrl: String? = null,
    @SerializedName("previewUrl") var previewUrl: String? = null,
    @SerializedName("maxInputFaceCount") var maxInputFaceCount: Int? = null,
    @SerializedName("noSupportFace") var noSupportFace: Int? = null,
    @SerializedName("hdUrl") var hdUrl: String? = null,
    /** Preview video of the detail page. */
    @SerializedName("videoPreviewUrl") var videoPreviewUrl: String? = null,
    /** 1 when the template carries the "hot" badge. */
    @SerializedName("hotTag") var hotTag: Int = 0,
    /** 1 when the template carries the "new" badge. */
    @SerializedName("newTag") var newTag: Int = 0,
    @SerializedName("style") var style: String? = "1",
    @SerializedName("price") var price: Int = 99999,
    /** 0 free, otherwise paid (subscription). */
    @SerializedName("priceType") var priceType: Int = 0,
    @SerializedName("packageUrl") var packageUrl: String? = null,
    @SerializedName("packageSize") var packageSize: Long = 0L,
    @SerializedName("category") var category: Int = 0,
    @SerializedName("priority") var priority: Int = 0,
    @SerializedName("extra") var extra: String? = null,
    @SerializedName("extraObject") var extraObject: TemplateExtra? = null,
    @SerializedName("entryInfo") var entryInfo: String? = null,
    @SerializedName("groupTitle") var groupTitle: String? = "",
    @SerializedName("originMaterialSource") var originMaterialSource: Int = 1,
    @SerializedName("downloadType") var downloadType: Int = 0,
    @SerializedName("paidTexts") var paidTexts: String? = null,
    @SerializedName("resMediaType") var resMediaType: Int = 0,
    @SerializedName("jumpUrl") var jumpUrl: String? = "",
    @SerializedName("groupName") var groupName: String? = null,
    /** 1 for items of a plain list that are not reported as shown on the home screen. */
    @SerializedName("listType") var listType: Int = 0,
    var isLocalTemplate: Boolean = false,
    var isTemplateExist: Boolean = false,
    /** Output quality chosen by the user: 1 standard, 2 high. */
    var quality: Int = 0,
    var ratioType: Int = 0,
    @SerializedName("reserve") var reserve: String? = null,
    @SerializedName("groupSort2StoryId") var groupSort2StoryId: String? = null,
    @SerializedName("firstEffectImg") var firstEffectImg: String? = null,
    @SerializedName("firstEffectImgDescription") var firstEffectImgDescription: String? = null,
    /** Item type in a list: 0 template, 1 an ad slot. */
    @SerializedName("type") var type: Int = 0,
    /** Prompt the user typed for an AI tool. */
    var prompt: String? = null,
    var categoryType: Int = 0,
    @SerializedName("resTypeId") var resTypeId: Int = 0,
    @SerializedName("otherPreviewUrl") var otherPreviewUrl: String? = null,
    /** Local folder of the downloaded template package. */
    var layerPath: String? = null
) : Parcelable {

    /** True when the user collected (favourited) this template. */
    var isCollect: Boolean = false

    /** The H.265 copy of the preview video, when the server sends one. */
    @SerializedName("h265VideoUrl")
    var h265VideoUrl: String? = null

    /** The numbered preview images of the template (cover art of the banner and result pages). */
    @SerializedName("v1PreviewUrl") var v1PreviewUrl: String? = null
    @SerializedName("v2PreviewUrl") var v2PreviewUrl: String? = null
    @SerializedName("v3PreviewUrl") var v3PreviewUrl: String? = null
    @SerializedName("v5PreviewUrl") var v5PreviewUrl: String? = null

    /** A Qwen model template that takes several photos (made in the AI photograph video editor). */
    fun isQWenMulit(): Boolean =
        extraObject?.modelId?.contains("qwen", ignoreCase = true) == true && (extraObject?.resImageNum ?: 1) > 1

    /** A "nano" template (category [Const.CATEGORY_NANO_TYPE]). */
    val isNano: Boolean
        get() = category == Const.CATEGORY_NANO_TYPE

    /** A nano or AI effect (v2) template. */
    fun isNanoOrEffectV2(): Boolean = isNano || category == Const.CATEGORY_AI_EFFECT_V2

    /** A nano or AI effect (v2) template that takes several photos. */
    fun isMutiNanoOrEffectV2(): Boolean = isNanoOrEffectV2() && (extraObject?.resImageNum ?: 1) > 1

    /** Package file name, kept in the extra settings. */
    val fileName: String?
        get() = extraObject?.fileName

    val videoRatio: String?
        get() = extraObject?.videoRatio

    val isHot: Boolean?
        get() = hotTag == 1

    val isNew: Boolean?
        get() = newTag == 1

    val isFree: Boolean
        get() = priceType == 0

    val isNeedSubscribe: Boolean
        get() = !isFree

    override fun describeContents(): Int = 0

    // The order here is the parcel layout; CREATOR reads the same order. Nullable ints carry a
    // presence flag (0 = null), booleans are 0/1, the extra object a flag then its own fields.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(resId)
        out.writeLong(version)
        out.writeString(resShowName)
        out.writeInt(nameColor)
        out.writeInt(nameEnable)
        out.writeString(iconUrl)
        out.writeString(dynamicThumbUrl)
        out.writeString(previewUrl)
        writeNullableInt(out, maxInputFaceCount)
        writeNullableInt(out, noSupportFace)
        out.writeString(hdUrl)
        out.writeString(videoPreviewUrl)
        out.writeInt(hotTag)
        out.writeInt(newTag)
        out.writeString(style)
        out.writeInt(price)
        out.writeInt(priceType)
        out.writeString(packageUrl)
        out.writeLong(packageSize)
        out.writeInt(category)
        out.writeInt(priority)
        out.writeString(extra)
        val extraObject = this.extraObject
        if (extraObject == null) out.writeInt(0) else { out.writeInt(1); extraObject.writeToParcel(out, flags) }
        out.writeString(entryInfo)
        out.writeString(groupTitle)
        out.writeInt(originMaterialSource)
        out.writeInt(downloadType)
        out.writeString(paidTexts)
        out.writeInt(resMediaType)
        out.writeString(jumpUrl)
        out.writeString(groupName)
        out.writeInt(listType)
        out.writeInt(if (isLocalTemplate) 1 else 0)
        out.writeInt(if (isTemplateExist) 1 else 0)
        out.writeInt(quality)
        out.writeInt(ratioType)
        out.writeString(reserve)
        out.writeString(groupSort2StoryId)
        out.writeString(firstEffectImg)
        out.writeString(firstEffectImgDescription)
        out.writeInt(type)
        out.writeString(prompt)
        out.writeInt(categoryType)
        out.writeInt(resTypeId)
        out.writeString(otherPreviewUrl)
        out.writeString(layerPath)
        listOf(v1PreviewUrl, v2PreviewUrl, v3PreviewUrl, v5PreviewUrl).forEach(out::writeString)
        out.writeString(h265VideoUrl)
        out.writeInt(if (isCollect) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TemplateItem> {

        private fun writeNullableInt(out: Parcel, value: Int?) {
            if (value == null) out.writeInt(0) else { out.writeInt(1); out.writeInt(value) }
        }

        private fun readNullableInt(parcel: Parcel): Int? =
            if (parcel.readInt() == 0) null else parcel.readInt()

        override fun createFromParcel(parcel: Parcel): TemplateItem = TemplateItem(
            id = parcel.readInt(),
            resId = parcel.readInt(),
            version = parcel.readLong(),
            resShowName = parcel.readString(),
            nameColor = parcel.readInt(),
            nameEnable = parcel.readInt(),
            iconUrl = parcel.readString(),
            dynamicThumbUrl = parcel.readString(),
            previewUrl = parcel.readString(),
            maxInputFaceCount = readNullableInt(parcel),
            noSupportFace = readNullableInt(parcel),
            hdUrl = parcel.readString(),
            videoPreviewUrl = parcel.readString(),
            hotTag = parcel.readInt(),
            newTag = parcel.readInt(),
            style = parcel.readString(),
            price = parcel.readInt(),
            priceType = parcel.readInt(),
            packageUrl = parcel.readString(),
            packageSize = parcel.readLong(),
            category = parcel.readInt(),
            priority = parcel.readInt(),
            extra = parcel.readString(),
            extraObject = if (parcel.readInt() == 0) null else TemplateExtra.CREATOR.createFromParcel(parcel),
            entryInfo = parcel.readString(),
            groupTitle = parcel.readString(),
            originMaterialSource = parcel.readInt(),
            downloadType = parcel.readInt(),
            paidTexts = parcel.readString(),
            resMediaType = parcel.readInt(),
            jumpUrl = parcel.readString(),
            groupName = parcel.readString(),
            listType = parcel.readInt(),
            isLocalTemplate = parcel.readInt() != 0,
            isTemplateExist = parcel.readInt() != 0,
            quality = parcel.readInt(),
            ratioType = parcel.readInt(),
            reserve = parcel.readString(),
            groupSort2StoryId = parcel.readString(),
            firstEffectImg = parcel.readString(),
            firstEffectImgDescription = parcel.readString(),
            type = parcel.readInt(),
            prompt = parcel.readString(),
            categoryType = parcel.readInt(),
            resTypeId = parcel.readInt(),
            otherPreviewUrl = parcel.readString(),
            layerPath = parcel.readString()
        ).apply {
            v1PreviewUrl = parcel.readString(); v2PreviewUrl = parcel.readString()
            v3PreviewUrl = parcel.readString(); v5PreviewUrl = parcel.readString()
            h265VideoUrl = parcel.readString()
            isCollect = parcel.readInt() != 0
        }

        override fun newArray(size: Int): Array<TemplateItem?> = arrayOfNulls(size)
    }
}
