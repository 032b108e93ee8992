package com.cydelor.base

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.PathNameUtils

fun TemplateGroup.getDisplayName(): String = PathNameUtils.getDefault(showName, false)

/**
 * Group "a" with file "b" gives "a_b".
 */
fun TemplateItem.getIdentifier(): String = groupName + "_" + fileName

fun TemplateItem.getDisplayShowName(): String {
    val countryCodeText = CountryCodeManager.parseLocalizedJson(resShowName)
    // parseLocalizedJson returns its input when nothing matches, so this fallback is reached only
    // for a null or empty resShowName.
    return if (countryCodeText.isNullOrEmpty()) PathNameUtils.getShowName(resShowName)
    else countryCodeText
}

fun TemplateGroup.isBannerGroup(): Boolean = getDisplayName() == "AIBanner"

/** The directory the template's package is unpacked into (set by ResourceStateManager.checkResource). */
val TemplateItem.localPath: String?
    get() = layerPath

/** Templates' category settings, sent on to the editor. */
val TemplateItem.categoryDetail: com.cydelor.base.bean.TemplateExtra?
    get() = extraObject

/** How many images the template takes. */
val TemplateItem.imageNum: Int
    get() = extraObject?.resImageNum ?: 1

/** Points localPath at the template's package and tells whether the package is on disk. */
fun TemplateItem.ensureLocalPath(context: android.content.Context): Boolean {
    com.cydelor.base.manager.ResourceStateManager.getInstance().checkResource(this, context) {}
    return isTemplateExist && !localPath.isNullOrEmpty()
}

/** The video ratio width / height from "w:h" (or a plain number); 1 when absent or malformed. */
fun TemplateItem.getCalcVideoRatio(): Float {
    val text = videoRatio?.trim().orEmpty()
    val parts = text.split(':', '/', 'x', '*')
    val ratio = if (parts.size == 2) {
        val w = parts[0].trim().toFloatOrNull()
        val h = parts[1].trim().toFloatOrNull()
        if (w != null && h != null && h != 0f) w / h else null
    } else text.toFloatOrNull()
    return if (ratio != null && ratio > 0f) ratio else 1f
}
