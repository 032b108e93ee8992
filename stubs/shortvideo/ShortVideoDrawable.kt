// Stands in for the short-video Glide extension (shortvideo.*), which no registry serves: the
// cover shows the video's first frame; start/stop only mark it running.
package shortvideo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

class ShortVideoDrawable(val frame: Bitmap?) : Drawable(), Animatable {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var running = false

    /** True when there is no frame to show, so the view should load the video again. */
    fun needReload(): Boolean = frame == null || frame.isRecycled

    fun canReload(): Boolean = needReload()

    override fun start() {
        running = true
        invalidateSelf()
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running

    override fun draw(canvas: Canvas) {
        val bitmap = frame ?: return
        if (bitmap.isRecycled) return
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun getIntrinsicWidth(): Int = frame?.width ?: -1

    override fun getIntrinsicHeight(): Int = frame?.height ?: -1

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
