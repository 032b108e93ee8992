package cropper

import android.content.Context
import android.graphics.Color
import android.graphics.Paint

/** The paints of the crop window. */
object PaintUtil {
    private const val BORDER_WIDTH_DP = 2f

    /** The paint of the crop window's border; its stroke width also insets the image in the view. */
    @JvmStatic
    fun newBorderPaint(context: Context): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = BORDER_WIDTH_DP * context.resources.displayMetrics.density
        color = Color.WHITE
    }
}
