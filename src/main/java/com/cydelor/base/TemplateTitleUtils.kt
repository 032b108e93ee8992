package com.cydelor.base

import com.cydelor.base.bean.TemplateItem

/** The title a template shows on the detail screen: its localized show name. */
object TemplateTitleUtils {
    @JvmStatic
    fun getTitle(item: TemplateItem): String = item.getDisplayShowName()
}
