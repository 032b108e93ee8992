package com.cydelor.edit.aiphoto.components

import android.graphics.RectF
import android.os.Build
import android.widget.ImageView

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes

@Composable
private fun dimenTextSize(resId: Int): TextUnit {
    // Converts a dimension resource to sp with the current density so it can serve as a font size.
    return LocalDensity.current.run { dimensionResource(resId).toSp() }
}

private fun loadImageInto(view: ImageView, url: String?, crop: RefCropRect?) {
    // Clearing cancels any pending Glide request, so an earlier load cannot land in this view
    // later. The drawable is then removed as well.
    if (url.isNullOrEmpty()) {
        Glide.with(view).clear(view)
        view.setImageDrawable(null)
        return
    }
    var builder = Glide.with(view.context).load(url)
    val rect = resolveCropRect(crop)
    if (rect != null) {
        builder = builder.apply(
            RequestOptions.bitmapTransform(RefCropRectTransformation(rect))
        )
    }
    builder.into(view)
}

// Clamps the normalized crop to [0, 1]; null when it is empty or covers the whole image.
private fun resolveCropRect(crop: RefCropRect?): RectF? {
    return crop?.let {
        val safeLeft = it.left.coerceIn(0f, 1f)
        val safeTop = it.top.coerceIn(0f, 1f)
        val safeRight = it.right.coerceIn(0f, 1f)
        val safeBottom = it.bottom.coerceIn(0f, 1f)
        val safeW = (safeRight - safeLeft).coerceAtLeast(0f)
        val safeH = (safeBottom - safeTop).coerceAtLeast(0f)
        // An empty crop or one covering the whole image gives null, so no transformation is
        // applied. For example, (-0.2, 0.1, 0.5, 1.3) clamps to (0, 0.1, 0.5, 1) and is kept,
        // while (0, 0, 1, 1) gives null.
        if (safeW <= 0f || safeH <= 0f) null else
            if (safeLeft <= 0f && safeTop <= 0f && safeRight >= 1f && safeBottom >= 1f) null
            else RectF(safeLeft, safeTop, safeRight, safeBottom)
    }
}

@Composable
private fun rememberStyleImageLoader(): ImageLoader {
    val context = LocalContext.current
    val appContext = context.applicationContext
    // Keyed on the application context, so recomposition reuses one loader instead of building a
    // new one.
    return remember(appContext) {
        ImageLoader.Builder(context.applicationContext)
            .components {
                // ImageDecoder exists only from API 28, so older devices fall back to GifDecoder
                // for animated images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .b(false)
            .f(true)
            .build()
    }
}

@Composable
private fun PromptTagChip(
    text: String,
    onClick: () -> Unit
) {
    // Clip comes before background and clickable so the fill and ripple follow the rounded shape.
    // Padding comes after, so it stays inside the touch area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(dimensionResource(DimenRes.promptTagCornerRadius)))
            .background(Color(0xFF2A2A2A))
            .clickable { onClick() }
            .padding(
                horizontal = dimensionResource(DimenRes.promptTagPaddingHorizontal),
                vertical = dimensionResource(DimenRes.promptTagPaddingVertical)
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = colorResource(ColorIds.promptTagText),
            fontSize = dimenTextSize(DimenRes.promptTagTextSize),
            fontWeight = FontWeight.W500
        )
    }
}
