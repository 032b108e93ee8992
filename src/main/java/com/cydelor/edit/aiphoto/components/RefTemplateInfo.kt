package com.cydelor.edit.aiphoto.components

import androidx.annotation.DrawableRes

/**
 * 参考图模版基本信息
 */
data class RefTemplateInfo(
    var id: String,
    var title: String,
    @param:DrawableRes var iconRes: Int?
)
