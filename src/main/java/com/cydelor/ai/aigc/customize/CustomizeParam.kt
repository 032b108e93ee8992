package com.cydelor.ai.aigc.customize

/** Body of the customize create call, sent as JSON as it stands. */
data class CustomizeParam(
    var styleId: String? = null,
    var styleCode: String? = null,
    var styleTag: String? = null,
    var imageUrls: List<String> = emptyList(),
    var level: Int = 0,
    var token: String? = null,
    var params: Map<String, String>? = null
)
