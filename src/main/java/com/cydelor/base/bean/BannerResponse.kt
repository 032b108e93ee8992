package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * The home banner answer, served by the template list endpoint: Gson maps the short JSON keys c, m
 * and d; the data carries the template groups that the banner shows.
 */
data class BannerResponse(
    @SerializedName("c") override var code: Int = 0,
    @SerializedName("m") override var message: String? = null,
    @SerializedName("d") var data: TemplateData? = null
) : Response()
