/*
 * Returns the key function's result for the card stored at an index.
 */
package com.cydelor.edit.aiphoto.components

private class RefStyleRecyclerItemAt2(
    private val key: (RefStyleCardInfo) -> Any?,
    private val items: List<RefStyleCardInfo>,
) {
    fun itemAt(index: Int): Any? = key(items[index])
}
