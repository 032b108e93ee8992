package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * The old server's template list: one flat [templateList] in which every template names its
 * group; read from a cached list that predates the grouped answer.
 */
data class TemplateGroupListBean(
    @SerializedName("templateList") var templateList: List<TemplateBean>? = null
) {
    /** One template of the old flat list. [fileName] is the numeric resource id as text. */
    data class TemplateBean(
        @SerializedName("id") var id: Int = 0,
        @SerializedName("fileName") var fileName: String = "0",
        @SerializedName("version") var version: Long = 0L,
        @SerializedName("description") var description: String? = null,
        @SerializedName("groupName") var groupName: String = "",
        @SerializedName("iconUrl") var iconUrl: String? = null,
        @SerializedName("videoResUrl") var videoResUrl: String? = null,
        @SerializedName("videoRatio") var videoRatio: String? = null,
        @SerializedName("resImageNum") var resImageNum: Int = 1,
        /** 1 free with a badge, 2 needs a subscription. */
        @SerializedName("subscriptType") var subscriptType: Int = 0,
        @SerializedName("tipType") var tipType: Int = 0,
        @SerializedName("packageUrl") var packageUrl: String? = null,
        @SerializedName("packageSize") var packageSize: Long = 0L,
        @SerializedName("category") var category: Int = 0,
        @SerializedName("priority") var priority: Int = 0,
        @SerializedName("resMediaType") var resMediaType: Int = 0
    )
}
