// Stand-in for the universal tracker SDK's event factory (com.cydelor.moblie.universal_track.bean): builds the event for each platform from a key and string parameters.
package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

object EventDataCreator {

    fun createAdjustEventData(eventToken: String): EventData = create(eventToken, null, null)

    fun createFaceBookEventData(
        eventKey: String,
        valueToSum: Double? = null,
        currency: String? = null,
        bundle: Bundle? = null,
        params: Map<String, String>? = null
    ): EventData = create(eventKey, bundle, params)

    fun createFireBaseEventData(
        eventKey: String,
        value: String? = null,
        currency: String? = null,
        itemId: String? = null,
        bundle: Bundle? = null,
        params: Map<String, String>? = null
    ): EventData = create(eventKey, bundle, params)

    private fun create(eventKey: String, bundle: Bundle?, params: Map<String, String>?): EventData {
        val data = bundle ?: Bundle()
        params?.forEach { (key, value) -> data.putString(key, value) }
        return EventData().apply {
            setEventKey(eventKey)
            setEventData(data)
        }
    }
}
