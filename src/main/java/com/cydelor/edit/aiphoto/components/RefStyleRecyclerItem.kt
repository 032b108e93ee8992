/*
 * Renders the style card at a given index inside a horizontally padded, centred box, delegating to
 * the shared selectable item view. A card counts as selected when its id equals the one selected
 * id, and a click hands that card to the owner's callback.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class RefStyleRecyclerItem(
    private val items: List<RefStyleCardInfo>,
    private val paddingStart: Float,
    private val selectedId: String,
    private val itemWidth: Float,
    private val itemHeight: Float,
    private val onItemClick: (RefStyleCardInfo) -> Unit,
    private val extra: Int,
) {
    @Composable
    fun composeItem(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index lies outside items, so the caller's item count must match this list.
        val item = items[index]
        Box(
            modifier = Modifier.padding(horizontal = paddingStart.dp),
            contentAlignment = Alignment.Center,
        ) {
            val isSelected = selectedId == item.id
            showSelectableItem(
                item = item,
                isSelected = isSelected,
                itemWidth = itemWidth,
                itemHeight = itemHeight,
                onClick = { onItemClick(item) },
            )
        }
    }
}
