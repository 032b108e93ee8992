package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * One AI tool of the server's "aiLabGroupList" (also read as AiTool): its group, display name
 * (localized JSON), cover image, preview video and the free/new/hot badges.
 */
data class AiLabGroup(
    @SerializedName("groupId") var groupId: Int = 0,
    @SerializedName("groupName") var groupName: String? = null,
    @SerializedName("showName") var showName: String? = null,
    @SerializedName("shopImgUrl") var shopImgUrl: String? = null,
    @SerializedName("videoPreviewUrl") var videoPreviewUrl: String? = null,
    @SerializedName("groupType") var groupType: Int = 0,
    @SerializedName("typeFree") var typeFree: Boolean = false,
    @SerializedName("typeNew") var typeNew: Boolean = false,
    @SerializedName("typeHot") var typeHot: Boolean = false
)
