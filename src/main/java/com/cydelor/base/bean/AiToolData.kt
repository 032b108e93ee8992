package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/** The cached AI tool list: the AI lab groups, and the tool groups. */
data class AiToolData(
    @SerializedName("aiLabGroupList") var aiLabGroupList: List<AiLabGroup> = emptyList(),
    @SerializedName("toolGroupList") var toolGroupList: List<ToolGroup>? = null
)
