/*
 * Gives a template's display name, or an empty string when getDisplayShowName returns null.
 */
package com.cydelor.home.main.adapter

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getDisplayShowName

/**
 * 模板的展示名称，没有时为空串
 */
fun getName(tool: TemplateItem): String {
    return tool.resolveName()
}

private fun TemplateItem.resolveName(): String {
    return getDisplayShowName()
        ?: ""
}
