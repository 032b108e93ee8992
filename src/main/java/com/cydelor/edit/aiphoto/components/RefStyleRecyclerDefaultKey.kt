/*
 * Supplies a key function that returns null for every item.
 */
package com.cydelor.edit.aiphoto.components

internal object RefStyleRecyclerDefaultKey {
    operator fun invoke(item: Any?): Any? = null
}
