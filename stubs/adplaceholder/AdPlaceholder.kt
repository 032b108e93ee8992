// Stand-in helper for the ad network SDKs (AdMob / Google Ad Manager, TopOn): draws their ads as plain placeholders.
package adplaceholder

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The placeholder a stand-in network shows: a full-screen dialog with "Ad" and a Close button for
 * full-screen ads, a coloured "Ad" text view for banner / native ads. Closing the dialog is the
 * user closing the ad.
 */
object AdPlaceholder {

    private val main = Handler(Looper.getMainLooper())
    private val showing = mutableListOf<Dialog>()

    /** Answers later on the main thread, as a network answers a load. */
    fun post(block: () -> Unit) {
        main.post(block)
    }

    fun showFullScreen(activity: Activity, label: String, onShown: () -> Unit, onClicked: () -> Unit, onClosed: () -> Unit): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.DKGRAY)
        }
        root.addView(TextView(activity).apply {
            text = label
            textSize = 32f
            setTextColor(Color.WHITE)
            setOnClickListener { onClicked() }
        })
        root.addView(Button(activity).apply {
            text = "Close"
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setContentView(root)
        dialog.setCancelable(false)
        dialog.setOnDismissListener {
            showing.remove(dialog)
            onClosed()
        }
        showing.add(dialog)
        dialog.show()
        onShown()
        return dialog
    }

    /** Closes the newest full-screen placeholder; false when none shows. */
    fun closeShowing(): Boolean {
        val dialog = showing.lastOrNull() ?: return false
        dialog.dismiss()
        return true
    }

    fun inlineView(context: Context, label: String, onClicked: () -> Unit): TextView =
        TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x33, 0x66, 0x99))
            minHeight = 150
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setOnClickListener { onClicked() }
        }
}
