/*
 * Starts an ACTION_VIEW intent for the given URL; when no app can handle it, the failure is logged
 * instead of thrown.
 */
package com.cydelor.base.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cydelor.common.utils.LogUtil

/** Opens a web or app link in whatever app handles it. */
object LinkUtils {
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Application or service contexts have no task of their own, so starting an activity
            // from them needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.log("LinkUtils", "no app for $url")
        }
    }
}
