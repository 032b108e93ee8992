/*
 * Holds two integer codes, TEMPLATE as 1 and GROUP as 2.
 */
package com.cydelor.base.bean

object TemplateScene {
    const val TEMPLATE = 1
    const val GROUP = 2
}
