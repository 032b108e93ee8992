package cropping

import android.content.Context
import android.graphics.Paint
import cropper.PaintUtil

/** The crop border paint under this editor's name. */
object BorderRenderBuilder {
    @JvmStatic
    fun create(context: Context): Paint = PaintUtil.newBorderPaint(context)
}
