package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import com.cydelor.edit.StringRes

@Composable
fun RefTemplateSelector(
    templates: List<RefTemplateInfo>,
    selectedId: String,
    modifier: Modifier = Modifier,
    onTemplateSelected: (RefTemplateInfo) -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = StringRes.D0),
            modifier = Modifier.padding(
                horizontal = dimensionResource(id = DimenRes.s),
                vertical = dimensionResource(id = DimenRes.e0)
            ),
            color = colorResource(id = ColorIds.Y),
            fontSize = resolveDimenTextSize(DimenRes.r),
            fontWeight = FontWeight.Medium
        )
        // Built once per recomposition and shared by every item, so all thumbnails get the same
        // corners.
        val shape = RoundedCornerShape(dimensionResource(id = DimenRes.q))
        // Horizontal content padding matches the title's inset, so the first item lines up with
        // the title text.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = dimensionResource(id = DimenRes.s)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = DimenRes.m)),
        ) {
            items(items = templates) { template ->
                RefTemplateItem(
                    template = template,
                    selectedId = selectedId,
                    shape = shape,
                    onTemplateSelected = onTemplateSelected
                )
            }
        }
    }
}

@Composable
fun RefUploadSection(
    slots: List<RefUploadSlotState>,
    modifier: Modifier = Modifier,
    onSelect: (RefUploadSlotState) -> Unit,
    onReplace: (RefUploadSlotState) -> Unit,
    onPreview: (RefUploadSlotState) -> Unit,
    onCrop: (RefUploadSlotState) -> Unit,
    onDelete: (RefUploadSlotState) -> Unit
) {
    // An empty list emits nothing at all, not even an empty row, so the section takes no space.
    if (slots.isEmpty()) return

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = DimenRes.e0)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // key(slot.slotId) ties each slot's remembered state to its id, so removing or reordering
        // slots does not move that state onto a neighbouring slot.
        slots.forEach { slot ->
            key(slot.slotId) {
                // weight(1f) gives every slot an equal share of the row's width, whatever the
                // number of slots. Each callback is wrapped so the parent learns which slot fired.
                UploadSlot(
                    state = slot,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onSelect = { onSelect(slot) },
                    onReplace = { onReplace(slot) },
                    onPreview = { onPreview(slot) },
                    onCrop = { onCrop(slot) },
                    onDelete = { onDelete(slot) }
                )
            }
        }
    }
}
