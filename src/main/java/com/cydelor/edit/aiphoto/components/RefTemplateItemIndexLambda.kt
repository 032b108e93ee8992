/*
 * Maps a list index to a key by applying itemKey to items[index]; both lateinit fields must be set
 * before the first call.
 */
package com.cydelor.edit.aiphoto.components

import kotlin.jvm.internal.Lambda

class RefTemplateItemIndexLambda :
    (Int) -> Any, Lambda<Any>(1) {
        internal lateinit var items: List<RefTemplateInfo>
        internal lateinit var itemKey: (RefTemplateInfo) -> Any

        override fun invoke(index: Int): Any = keyAt(index)
        fun keyAt(index: Int): Any {
            val item = items[index]
            return itemKey(item)
        }
    }
