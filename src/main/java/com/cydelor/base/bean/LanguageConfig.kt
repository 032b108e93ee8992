package com.cydelor.base.bean

/**
 * The language list document: {"lg": [{"t": ..., "e": ..., "c": ...}, ...]}.
 */
data class LanguageConfig(
    var lg: MutableList<LanguageBean>? = null
)
