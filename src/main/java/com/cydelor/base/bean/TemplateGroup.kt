package com.cydelor.base.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A group (home tab) of templates: [groupName] is its key, [showName] its localized JSON name,
 * [resourceList] its templates, [id] the group id that a banner template's extra names. It is
 * parcelled whole, so the group page can be opened with it.
 */
class TemplateGroup(
    @SerializedName("groupName") var groupName: String? = null,
    @SerializedName("showName") var showName: String? = null,
    @SerializedName("categoryName") var categoryName: String? = null,
    @SerializedName("groupType") var groupType: Int = 0,
    @SerializedName("detailImgUrl") var detailImgUrl: String? = null,
    @SerializedName("createTime") var createTime: Int = 0,
    @SerializedName("resourceList") var resourceList: ArrayList<TemplateItem>? = null,
    @SerializedName("id") var id: Int = 0
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(groupName)
        out.writeString(showName)
        out.writeString(categoryName)
        out.writeInt(groupType)
        out.writeString(detailImgUrl)
        out.writeInt(createTime)
        out.writeTypedList(resourceList)
        out.writeInt(id)
    }

    companion object CREATOR : Parcelable.Creator<TemplateGroup> {
        override fun createFromParcel(parcel: Parcel): TemplateGroup = TemplateGroup(
            groupName = parcel.readString(),
            showName = parcel.readString(),
            categoryName = parcel.readString(),
            groupType = parcel.readInt(),
            detailImgUrl = parcel.readString(),
            createTime = parcel.readInt(),
            resourceList = parcel.createTypedArrayList(TemplateItem.CREATOR),
            id = parcel.readInt()
        )

        override fun newArray(size: Int): Array<TemplateGroup?> = arrayOfNulls(size)
    }
}
