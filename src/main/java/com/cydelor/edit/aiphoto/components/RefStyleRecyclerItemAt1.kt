/*
 * Looks up the card at a position and returns its computed key.
 */
package com.cydelor.edit.aiphoto.components

private class RefStyleRecyclerItemAt1(
    private val key: (RefStyleCardInfo) -> Any?,
    private val items: List<RefStyleCardInfo>,
) {
    fun itemAt(index: Int): Any? = key(items[index])
}
