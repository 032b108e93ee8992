/*
 * Immutable state for one slot, keyed by slotId: an optional image path, three permission flags
 * and a preview icon.
 */
package com.cydelor.edit.aiphoto.components

import com.cydelor.edit.EditResourceIds

data class AiPhotoSlotState(
    val slotId: Int,
    val imagePath: String? = null,
    val allowsPreview: Boolean = false,
    val allowsCrop: Boolean = false,
    val allowsReplace: Boolean = true,
    val previewIconRes: Int = EditResourceIds.slotPreviewIcon
)
