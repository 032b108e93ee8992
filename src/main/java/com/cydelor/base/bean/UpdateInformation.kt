package com.cydelor.base.bean

/**
 * The newest published version: its versionCode and the text shown in the upgrade prompt.
 */
data class UpdateInformation(
    var versionCode: Int = 0,
    var text: String? = null
)
