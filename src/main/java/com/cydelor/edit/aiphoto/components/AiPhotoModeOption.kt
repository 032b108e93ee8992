package com.cydelor.edit.aiphoto.components

/**
 * Data class representing the AI Photo mode option.
 *
 * @property key The mode identifier
 * @property label The display label for the mode
 * @property iconRes The drawable resource ID for the mode icon
 * @property selectedIconRes The drawable resource ID for the selected mode icon (nullable if not applicable)
 */
data class AiPhotoModeOption(
    /**
     * The mode identifier.
     */
    val key: String,
    
    /**
     * The display label for the mode
     */
    val label: String,
    
    /**
     * The drawable resource ID for the mode icon
     */
    val iconRes: Int,
    
    /**
     * The drawable resource ID for the selected mode icon (nullable if not applicable)
     */
    val selectedIconRes: Int?
)
