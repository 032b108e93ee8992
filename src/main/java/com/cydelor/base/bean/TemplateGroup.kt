package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * A group (home tab) of templates: [groupName] is its key, [showName] its localized JSON name,
 * [resourceList] its templates.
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
)
