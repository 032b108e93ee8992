package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * The recommended template answer: Gson maps the short JSON keys c, m and d; the data holds the
 * recommended templates and the name of the algorithm that chose them.
 */
data class RecommendTemplateResponse(
    @SerializedName("c") override var code: Int = 0,
    @SerializedName("m") override var message: String? = null,
    @SerializedName("d") var data: RecommendTemplateData? = null
) : Response()

data class RecommendTemplateData(
    @SerializedName("resources") var resources: List<TemplateItem>? = null,
    @SerializedName("algorithm") var algorithm: String? = null
)
