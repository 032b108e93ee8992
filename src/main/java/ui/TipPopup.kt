package ui

import android.app.Activity
import android.widget.Toast

/** A short tip over a screen that hides itself after [durationMs]. */
object TipPopup {
    @JvmStatic
    fun show(activity: Activity, textRes: Int, durationMs: Long) {
        if (activity.isFinishing || activity.isDestroyed) return
        val toast = Toast.makeText(activity, textRes, if (durationMs > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast.show()
    }
}
