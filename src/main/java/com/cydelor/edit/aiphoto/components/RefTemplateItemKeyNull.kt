/*
 * A one-argument function that returns null whatever it is given.
 */
package com.cydelor.edit.aiphoto.components

import kotlin.jvm.internal.Lambda

object RefTemplateItemKeyNull : (Any?) -> Void?, Lambda<Void?>(1) {
        override fun invoke(p1: Any?): Void? = null
    }
