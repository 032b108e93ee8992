package com.cydelor.other.setting.feedback

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import res.IdRes

/**
 * The tip bar of the feedback page: a message shown for [SHOW_MS]; back while it shows hides it
 * instead of leaving the page.
 */
class TipManager(private val activity: Activity, private val handler: Handler?) {
    companion object {
        const val SHOW_MS = 2000L
    }

    private val tipView: TextView = activity.findViewById(IdRes.tipText)
    private val hide = Runnable { tipView.visibility = View.GONE }

    fun showTip(message: String) {
        tipView.text = message
        tipView.visibility = View.VISIBLE
        handler?.removeCallbacks(hide)
        handler?.postDelayed(hide, SHOW_MS)
    }

    fun isShowing(): Boolean = tipView.visibility == View.VISIBLE

    /** True when back was used to hide the tip. */
    fun handleBack(): Boolean {
        if (!isShowing()) return false
        handler?.removeCallbacks(hide)
        hide.run()
        return true
    }
}
