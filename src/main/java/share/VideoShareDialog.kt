/*
 * Builds a small dialog in code, with a title and one button. Pressing the button sends the stored
 * video file to an ACTION_SEND chooser and closes the dialog. setVideoPath must be called first,
 * because with no path share returns without doing anything. release clears both the stored path
 * and the listener.
 */
package share

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.cydelor.base.R
import listener.AudioPickListener
import java.io.File

/** Shares a saved video: one button hands the file to the system share sheet. */
class VideoShareDialog(private val activity: Activity) : Dialog(activity) {

    private var listener: AudioPickListener? = null
    private var videoPath: String? = null

    init {
        // Converts 16 dp to pixels with the screen density; a density of 2.0 gives 32 px of
        // padding on every side.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(activity).apply { setText(R.string.detail_share_title) })
            addView(Button(activity).apply {
                setText(R.string.detail_share_title)
                setOnClickListener { share() }
            })
        })
    }

    /** The page that opened the dialog, named in the share's analytics. */
    fun setListener(listener: AudioPickListener?) {
        this.listener = listener
    }

    fun setVideoPath(path: String) {
        videoPath = path
    }

    fun share() {
        val path = videoPath ?: return
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "video/mp4"
            // FileProvider turns the file into a content uri under the authority
            // packageName.fileprovider. The manifest must declare that provider with a path that
            // covers the file, or getUriForFile throws IllegalArgumentException.
            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", File(path)))
            putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.detail_share_content))
            // Lets the app the user picks read the content uri without any storage permission of
            // its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.detail_share_title)))
        dismiss()
    }

    fun release() {
        listener = null
        videoPath = null
    }
}
