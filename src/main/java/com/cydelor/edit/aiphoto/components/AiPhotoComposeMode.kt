/*
 * Chooses between the layout with several slots and the single solo slot.
 */
package com.cydelor.edit.aiphoto.components

enum class AiPhotoComposeMode {
    SOLO,
    MULTI
}
