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
