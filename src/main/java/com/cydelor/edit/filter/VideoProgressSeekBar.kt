/*
 * Lets a caller follow every visibility change of a seek bar: setVisibility first applies the
 * value, then passes the same value to one optional callback.
 */
package com.cydelor.edit.filter

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/** A seek bar that reports each change of its visibility to a listener. */
class VideoProgressSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var visibilityListener: ((Int) -> Unit)? = null

    fun setVisibilityListener(listener: ((Int) -> Unit)?) {
        visibilityListener = listener
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Runs after super, so the callback sees the view already in its new state; with no
        // callback set, nothing is called.
        visibilityListener?.invoke(visibility)
    }
}
