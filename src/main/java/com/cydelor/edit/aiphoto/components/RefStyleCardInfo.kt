/*
 * Describes one style card by id, with an optional title, image URL and prompt.
 */
package com.cydelor.edit.aiphoto.components

data class RefStyleCardInfo(
    val id: String,
    val title: String?,
    val imageUrl: String?,
    val prompt: String?
)
