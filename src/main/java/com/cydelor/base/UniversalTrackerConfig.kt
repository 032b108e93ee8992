package com.cydelor.base

import android.content.Context
import com.cydelor.moblie.universal_track.TrackerConfig
import com.cydelor.moblie.universal_track.UniversalTracker

/**
 * Builds the universal tracker's config. useEventProcess (the remote "adPlatform" switch) sends
 * the events through the app's ":event" process, which starts the tracker itself.
 */
object UniversalTrackerConfig {

    fun create(context: Context, useEventProcess: Boolean): TrackerConfig =
        TrackerConfig(context.applicationContext ?: context, useEventProcess)

    fun buildConfig(context: Context, adPlatform: Boolean): TrackerConfig = create(context, adPlatform)

    /** Starts the tracker in this process, for when no event process takes the events. */
    fun initialize(context: Context) {
        UniversalTracker.getInstance().init(create(context, false))
    }
}
