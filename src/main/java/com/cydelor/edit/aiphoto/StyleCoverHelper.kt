/*
 * Shares one file-level FreeTimesCounter through getCache and returns a template's iconUrl, which
 * may be null, as its cover address.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.bean.TemplateItem

//负责抽取封面图地址
private val cache = FreeTimesCounter()

fun getCache() = cache

fun getCoverUrl(item: TemplateItem): String? = extractIconUrl(item)

private fun extractIconUrl(templateItem: TemplateItem): String? {
    return templateItem.iconUrl
}
