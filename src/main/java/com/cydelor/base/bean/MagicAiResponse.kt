package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * The magic AI style list answer for one gender: Gson maps the short JSON keys c, m and d; the
 * data is the style list.
 */
data class MagicAiResponse(
    @SerializedName("c") override var code: Int = 0,
    @SerializedName("m") override var message: String? = null,
    @SerializedName("d") var data: List<MagicAiTemplate>? = null
) : Response()
