/*
 * Maps a list index to a key by applying itemKey to items[index], using values fixed at
 * construction; an out-of-range index throws.
 */
package com.cydelor.edit.aiphoto.components

import kotlin.jvm.internal.Lambda

class RefTemplateItemIndexMapper(
    internal val itemKey: (RefTemplateInfo) -> Any,
    internal val items: List<RefTemplateInfo>
) : (Int) -> Any, Lambda<Any>(1) {
        override fun invoke(index: Int): Any = keyAt(index)
        fun keyAt(index: Int): Any {
            val item = items[index]
            return itemKey(item)
        }
    }
