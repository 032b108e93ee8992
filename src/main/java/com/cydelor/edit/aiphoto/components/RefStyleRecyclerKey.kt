/*
 * Supplies each style card's id string as that card's key.
 */
package com.cydelor.edit.aiphoto.components

internal object RefStyleRecyclerKey {
    operator fun invoke(styleInfo: RefStyleCardInfo): String = styleInfo.id
}
