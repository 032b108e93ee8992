package cropper

import android.content.Context
import android.graphics.Paint

/** The crop border paint under the name some editors use. */
object CropPaintUtil {
    @JvmStatic
    fun borderPaint(context: Context): Paint = PaintUtil.newBorderPaint(context)
}
