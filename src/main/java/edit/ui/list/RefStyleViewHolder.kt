/*
 * Pulls the style preview image and its frame out of a FrameImageBinding row so the adapter can
 * load pictures and change selection drawables.
 */
package edit.ui.list

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.edit.binding.FrameImageBinding

class RefStyleViewHolder(binding: FrameImageBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
    val containerLayout: FrameLayout
    val imageView: ImageView

    init {
        this.imageView = binding.ivRefToImageStyleItem
        this.containerLayout = binding.flRefToImageStyleContainer
    }
}
