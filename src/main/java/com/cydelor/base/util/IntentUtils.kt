package com.cydelor.base.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens follow links; each call tells whether an app took the link. */
object IntentUtils {
    private fun canOpen(context: Context, intent: Intent) =
        intent.resolveActivity(context.packageManager) != null

    @JvmStatic
    fun openLink(context: Context, url: String): Boolean {
        if (url.isEmpty() || !canOpen(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))) return false
        LinkUtils.openUrl(context, url)
        return true
    }

    /** In the Instagram app when it is installed, else like any other link. */
    @JvmStatic
    fun openInstagram(context: Context, url: String): Boolean {
        val app = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.instagram.android")
        if (canOpen(context, app)) {
            context.startActivity(app)
            return true
        }
        return openLink(context, url)
    }
}
