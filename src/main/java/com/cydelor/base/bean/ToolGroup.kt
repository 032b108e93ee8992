package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * One tool group of the server's "toolGroupList": its id, name, display name (localized JSON),
 * type and preview video.
 */
data class ToolGroup(
    @SerializedName("groupId") var groupId: Int = 0,
    @SerializedName("groupName") var groupName: String? = null,
    @SerializedName("showName") var showName: String? = null,
    @SerializedName("groupType") var groupType: Int = 0,
    @SerializedName("videoPreviewUrl") var videoPreviewUrl: String? = null
)
