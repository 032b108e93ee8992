/*
 * Declares a contract for sending event data and command data, with a parsing helper for
 * implementers.
 */
package app.editor.track

import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.moblie.universal_track.bean.EventData

/**
 * Event report interface.
 */
interface EventReporter {

    fun trackEvent(event: EventData)

    fun sendCommand(data: CommendData)

    /**
     * Returns defaultValue for null, empty or unparsable text, so "abc" gives 0.0 unless another
     * default is passed.
     */
    fun String?.parseDouble(defaultValue: Double = 0.0): Double {
        if (this == null || this.isEmpty()) return defaultValue
        return try {
            this.toDouble()
        } catch (e: Exception) {
            defaultValue
        }
    }
}
