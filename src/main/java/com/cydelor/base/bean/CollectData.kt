package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/** The collected (favourite) template resource ids, saved as JSON in the preferences. */
data class CollectData(
    @SerializedName("resids") var resids: List<Int>? = null
)
