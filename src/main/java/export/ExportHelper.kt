package export

import android.graphics.Point
import android.widget.ImageView

/** A save in progress: its output size and first frame, its progress and end, and back. */
interface ExportHelper {
    fun outputResolution(): Point

    fun showFirstFrame(imageView: ImageView)

    /** [progress] hears 0..100; [finish] hears the saved file's path, or "" when the save failed. */
    fun startExport(progress: (Int) -> Unit, finish: (String) -> Unit)

    /** Stops the save; true when the page may close. */
    fun onBackPressed(): Boolean
}
