// Stand-in for the traffic-source SDK's config (com.ufoto.trafficsource.TrafficConfig).
package com.ufoto.trafficsource

/**
 * Holds debug and log flags; only debug reads back.
 */
class TrafficConfig private constructor(private val debug: Boolean, private val logEnabled: Boolean) {

    fun isDebug(): Boolean = debug

    class Builder {
        private var debug = false
        private var logEnabled = false

        fun setDebug(debug: Boolean): Builder = apply { this.debug = debug }

        fun setLogEnabled(logEnabled: Boolean): Builder = apply { this.logEnabled = logEnabled }

        fun build(): TrafficConfig = TrafficConfig(debug, logEnabled)
    }
}
