package cropimage

import android.content.Context
import android.graphics.Paint
import cropper.PaintUtil

/** The crop border paint under this editor's name. */
object IntrinsicDrawCropsUtil {
    @JvmStatic
    fun getBorderPaint(context: Context): Paint = PaintUtil.newBorderPaint(context)
}
