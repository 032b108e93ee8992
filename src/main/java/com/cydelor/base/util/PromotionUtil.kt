package com.cydelor.base.util

import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import com.cydelor.base.AppSettings
import com.cydelor.base.R
import com.cydelor.base.dialog.MessageDialog

/**
 * The rate-us prompt that home shows on some opens of a version ([showCount] is how often it was
 * shown in this version). Rating opens the app's store page and is remembered; [callback] runs
 * when the prompt closes in any way.
 */
object PromotionUtil {
    @JvmStatic
    fun showPromotionDialog(activity: FragmentActivity, from: String, showCount: Int, callback: Runnable?) {
        AnalyticsTracker.trackEventWithParam("rate_dialog_show", "from", from)
        val shown = MessageDialog.showDialog(
            activity, null, null, activity.getString(R.string.home_rate_message), null,
            object : MessageDialog.MessageDialogListener {
                override fun onNegative() {}

                override fun onPositive() {
                    AppSettings.getInstance().setAlreadyRated(activity, true)
                    IntentUtils.openLink(activity, "market://details?id=" + activity.packageName)
                }

                override fun onDismiss() {
                    callback?.run()
                }
            })
        if (shown == null) callback?.run()
    }
}
