// Stand-in for the universal tracker SDK's config (com.cydelor.moblie.universal_track): which platforms it feeds, and whether events go through the app's ":event" process.
package com.cydelor.moblie.universal_track

import android.content.Context

data class TrackerConfig(
    val context: Context,
    val useEventProcess: Boolean,
    val supportFirebase: Boolean = true,
    val supportFacebook: Boolean = true,
    val supportAdjust: Boolean = true
)
