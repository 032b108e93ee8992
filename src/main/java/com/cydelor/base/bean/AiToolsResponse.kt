package com.cydelor.base.bean

import com.google.gson.annotations.SerializedName

/**
 * The AI tool part of the template list answer, as cached by AiToolsCacheManager; [cacheTime] is
 * when it was saved (ms).
 */
data class AiToolsResponse(
    @SerializedName("aiLabGroupList") var aiLabGroupList: List<AiLabGroup>? = null,
    @SerializedName("toolGroupList") var toolGroupList: List<ToolGroup>? = null,
    @SerializedName("cacheTime") var cacheTime: Long = 0L
)
