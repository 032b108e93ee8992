// Stands in for the short-video Glide extension's view target (glidetarget.*): puts the cover into
// the ImageView; Glide's ImageViewTarget starts and stops it with the request.
package glidetarget

import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import shortvideo.ShortVideoDrawable

class ShortVideoTarget(view: ImageView) : ImageViewTarget<ShortVideoDrawable>(view) {
    override fun setResource(resource: ShortVideoDrawable?) {
        view.setImageDrawable(resource)
    }
}
