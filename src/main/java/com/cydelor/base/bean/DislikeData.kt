package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/** The disliked template resource ids, saved as JSON in the settings. */
data class DislikeData(
    @SerializedName("resids") var resids: List<Int>? = null
)
