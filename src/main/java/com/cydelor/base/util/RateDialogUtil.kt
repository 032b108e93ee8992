package com.cydelor.base.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.analytics.AnalyticsTracker
import com.cydelor.base.AppSettings2
import com.cydelor.base.R

/**
 * The rate-us dialog: asks for a rating and, on "rate", opens the app's store page (the market
 * app, else the web page). [from] names the page for the events; [showCount] is how often the
 * dialog was shown in this version.
 */
object RateDialogUtil {
    @JvmStatic
    fun showRateDialog(activity: Activity, from: String, showCount: Int): AlertDialog {
        AnalyticsTracker.logEvent("rate_show", "from", from)
        AppSettings2.setShowCountForThisVersion(showCount + 1)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.other_rate_title)
            .setMessage(R.string.other_rate_message)
            .setPositiveButton(R.string.other_rate_now) { _, _ ->
                AnalyticsTracker.logEvent("rate_click", "from", from)
                openStore(activity)
            }
            .setNegativeButton(R.string.other_rate_later, null)
            .create()
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun openStore(activity: Activity) {
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
        }
    }
}
