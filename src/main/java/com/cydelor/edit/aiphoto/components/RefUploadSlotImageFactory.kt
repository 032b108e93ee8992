/*
 * Creates a new ImageView for the given Context on each call, set to CENTER_CROP scaling.
 */
package com.cydelor.edit.aiphoto.components

import android.content.Context
import android.widget.ImageView
import kotlin.jvm.internal.Lambda

internal object RefUploadSlotImageFactory : (Context) -> ImageView, Lambda<ImageView>(1) {
    override fun invoke(ctx: Context): ImageView = ImageView(ctx).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
