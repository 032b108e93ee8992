package kb

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds the shadow native ad dialog ([AdDialog]) of the page that is showing an enter/open ad.
 * attach(activity) prepares a dialog for that page; attach(null) and [release] drop it (dismissing
 * it if it is on screen).
 */
object AdDialogHolder {

    private var activityRef: WeakReference<Activity>? = null
    private var dialog: AdDialog? = null

    @JvmStatic
    fun attach(activity: Activity?) {
        if (activity != null && activityRef?.get() === activity && dialog != null) return
        release()
        if (activity == null) return
        activityRef = WeakReference(activity)
        dialog = AdDialog(activity, null as AdDialog.Listener?)
    }

    @JvmStatic
    fun getDialog(): AdDialog? = dialog

    @JvmStatic
    fun currentDialog(): AdDialog? = getDialog()

    @JvmStatic
    fun release() {
        val old = dialog
        dialog = null
        activityRef = null
        if (old != null && old.isShowing) old.dismiss()
    }
}
