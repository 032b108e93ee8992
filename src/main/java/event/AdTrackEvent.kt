package event

import android.os.Bundle

/**
 * An analytics event raised by the ad SDK (name plus parameters), handed to AdContext.trackEvent.
 */
class AdTrackEvent private constructor(val name: String, val params: Bundle) {

    override fun toString(): String = "AdTrackEvent($name, $params)"

    companion object {
        @JvmStatic
        fun create(name: String, params: Bundle): AdTrackEvent = AdTrackEvent(name, Bundle(params))
    }
}
