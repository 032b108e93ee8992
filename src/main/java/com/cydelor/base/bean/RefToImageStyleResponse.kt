/*
 * Gson maps the JSON keys "c", "m" and "d" onto code, message and styleList.
 */
package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

data class RefToImageStyleResponse(
    @SerializedName("c") override var code: Int,

    @SerializedName("m") override var message: String?,

    @SerializedName("d") var styleList: List<RefToImageStyleItem>?
) : Response()
