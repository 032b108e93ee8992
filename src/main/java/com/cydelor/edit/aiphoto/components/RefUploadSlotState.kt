/*
 * Immutable description of one reference-image upload slot: its id, the chosen image path and
 * crop, whether it is required, and its placeholder and label resources.
 */
package com.cydelor.edit.aiphoto.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class RefUploadSlotState(
    val slotId: Int,
    val imagePath: String?,
    val required: Boolean,
    @param:DrawableRes val placeholderIconRes: Int,
    @param:StringRes val placeholderTextRes: Int,
    @param:StringRes val labelTextRes: Int?,
    val showLabel: Boolean,
    val cropRect: RefCropRect?
)
