package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * The template list answer. Gson maps the short JSON keys c, m and d to these fields; the data
 * holds the template groups and the AI tool lists shown on the home screen.
 */
data class TemplateResponse(
    @SerializedName("c") override var code: Int = 0,
    @SerializedName("m") override var message: String? = null,
    @SerializedName("d") var data: TemplateData? = null
) : Response()

/**
 * Data of the template list answer: the template groups, and the AI lab and tool groups.
 */
data class TemplateData(
    @SerializedName("groupList") var groupList: MutableList<TemplateGroup>? = null,
    @SerializedName("aiLabGroupList") var aiLabGroupList: List<AiLabGroup>? = null,
    @SerializedName("toolGroupList") var toolGroupList: List<ToolGroup>? = null
)
