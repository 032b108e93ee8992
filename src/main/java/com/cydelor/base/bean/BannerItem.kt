package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/** One page of the home banner; [data] holds the template it shows. */
data class BannerItem(
    @SerializedName("id") var id: String? = "",
    @SerializedName("title") var title: String? = "",
    @SerializedName("jumpUrl") var jumpUrl: String? = "",
    @SerializedName("data") var data: BannerItemData = BannerItemData()
)

/** What a banner page shows: a template, or an image with a link. */
data class BannerItemData(
    @SerializedName("isAd") var isAd: Boolean = false,
    @SerializedName("type") var type: Int = 0,
    @SerializedName("position") var position: Int = 0,
    @SerializedName("imageUrl") var imageUrl: String? = "",
    @SerializedName("link") var link: String? = null,
    @SerializedName("template") var template: TemplateItem? = null
)
