/*
 * Rounds its corners by giving the view an outline provider and clipping to that outline, so
 * children are cut at the rounded edge too.
 */
package com.cydelor.base.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/** A frame whose outline, and so its content, has rounded corners. */
open class RadiusCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var radius: Float = 12f * resources.displayMetrics.density
        set(value) {
            field = value
            // The outline provider is asked again only when the outline is invalidated, so a new
            // radius needs this call to take effect.
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline covers the view's bounds as they are when it is queried.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
