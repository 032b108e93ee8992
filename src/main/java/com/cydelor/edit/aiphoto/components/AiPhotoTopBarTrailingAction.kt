/*
 * Wraps an optional click callback as a no-argument function that does nothing when it is null.
 */
package com.cydelor.edit.aiphoto.components

import kotlin.jvm.internal.Lambda

private class AiPhotoTopBarTrailingAction(
    private val onClick: (() -> Unit)?,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        onClick?.invoke()
    }
}
