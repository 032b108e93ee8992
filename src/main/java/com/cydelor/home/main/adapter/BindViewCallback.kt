/*
 * Wraps an assignable click handler as a plain function value, so holders can keep this object
 * before the real handler is set. Invoking it before the callback is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.cydelor.home.main.adapter

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem

internal class BindViewCallback : (TemplateGroup, TemplateItem, Int) -> Unit {

    lateinit var callback: (group: TemplateGroup, template: TemplateItem, position: Int) -> Unit

    fun dispatchClick(current: TemplateGroup, template: TemplateItem, position: Int) {
        callback.invoke(current, template, position)
    }

    override fun invoke(current: TemplateGroup, template: TemplateItem, position: Int) {
        dispatchClick(current, template, position)
    }
}
