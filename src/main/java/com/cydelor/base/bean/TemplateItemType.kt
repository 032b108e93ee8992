package com.cydelor.base.bean

/**
 * View types of a template item in a list.
 */
object TemplateItemType {
    /** A plain template item (cover and name). */
    const val ITEM_TYPE_1 = 1
}
