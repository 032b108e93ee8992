package com.cydelor.edit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.edit.binding.MusicPanelBaseBinding
import app.edit.binding.MusicPanelBinding
import com.cydelor.edit.LayoutIds

/**
 * The music panel: its layout (a data-binding layout) has two source buttons, whose clicks the
 * binding hands to this panel and the panel to its listener.
 */
class MusicPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnMusicPanelClickListener {
        fun onFirstImageClick()

        fun onSecondImageClick()
    }

    val binding: MusicPanelBaseBinding = MusicPanelBinding(
        null, arrayOf(LayoutInflater.from(context).inflate(LayoutIds.layout_music_panel, this, false).also { addView(it) })
    ).also { it.setMusicPanel(this) }

    var listener: OnMusicPanelClickListener? = null

    fun onFirstImageClick() {
        listener?.onFirstImageClick()
    }

    fun onSecondImageClick() {
        listener?.onSecondImageClick()
    }
}
