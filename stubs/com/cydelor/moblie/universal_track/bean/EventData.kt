// Stand-in for the universal tracker SDK's event (com.cydelor.moblie.universal_track.bean): an event key and its parameters.
package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

open class EventData {
    private var key: String? = null
    private var data: Bundle? = null

    fun setEventKey(eventKey: String?) {
        key = eventKey
    }

    fun setEventData(eventData: Bundle?) {
        data = eventData
    }

    fun getEventData(): Bundle? = data

    override fun toString(): String = "$key $data"
}
