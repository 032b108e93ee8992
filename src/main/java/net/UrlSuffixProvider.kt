package net

import android.content.Context

/**
 * Query suffix added to preview video URLs. The app's server stand-in serves the files as they
 * are, so no suffix is added.
 */
object UrlSuffixProvider {
    @JvmStatic
    fun getSuffix(context: Context): String = ""
}
