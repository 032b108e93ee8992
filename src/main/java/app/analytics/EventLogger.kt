/*
 * Called by AnalyticsTracker with each event name and optional parameters; send discards them.
 */
package app.analytics

import okhttp3.MediaType.Companion.toMediaType

object EventLogger {
    private val JSON_MEDIA_TYPE = "application/json".toMediaType()

    fun send(eventName: String, params: Map<String, Any?>? = null) {
        // Intentionally a no-op.
    }
}
