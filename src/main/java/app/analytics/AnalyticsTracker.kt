/*
 * Sends app analytics events through the UniversalTracker singleton and through EventLogger. Each
 * event method checks the name against a fixed list before it forwards the event to Facebook.
 * String parameters are wrapped by EventDataCreator. Integer parameters go into a Bundle on a
 * CustomEventData built by hand. Ad-show callbacks send one Adjust event. All state and methods
 * live in the companion object, so callers never create an instance.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CustomEventData
import com.cydelor.moblie.universal_track.bean.EventData
import com.cydelor.moblie.universal_track.bean.EventDataCreator

class AnalyticsTracker {
    companion object {
        /**
         * Names are matched with equals, so matching is exact and case-sensitive;
         * ad_impression_revenue would not match Ad_Impression_Revenue and would skip Facebook.
         */
        private val facebookEventNames = listOf(
            "user_country_code",
            "ad_oneweek_impression_revenue",
            "Ad_Impression_Revenue",
            "adltv_oneweek_top10percent",
            "adltv_oneweek_top20percent",
            "adltv_oneweek_top30percent",
            "adltv_oneweek_top40percent",
            "adltv_oneweek_top50percent",
            "day1_retention",
            "day2_retention",
            "ad_impression_top10percent",
            "ad_impression_top20percent",
            "ad_impression_top30percent",
            "ad_impression_top40percent",
            "ad_impression_top50percent",
            "adltv_oneday_top10percent",
            "adltv_oneday_top20percent",
            "adltv_oneday_top30percent",
            "adltv_oneday_top40percent",
            "adltv_oneday_top50percent",
            "adltv_oneday_top60percent",
            "adltv_oneday_top70percent",
            "adltv_oneday_top80percent",
            "adltv_oneday_top90percent",
            "adshow_oneday_top10percent",
            "adshow_oneday_top20percent",
            "adshow_oneday_top30percent",
            "adshow_oneday_top40percent",
            "adshow_oneday_top50percent",
            "adshow_oneday_top60percent",
            "adshow_oneday_top70percent",
            "adshow_oneday_top80percent",
            "adshow_oneday_top90percent",
            "ad_show",
            "ad_show_day1",
            "ad_show_day2",
            "home_makevideo_click_oneweektop10percent",
            "home_makevideo_click_oneweektop20percent",
            "home_makevideo_click_oneweektop30percent",
            "home_makevideo_click_oneweektop40percent",
            "home_makevideo_click_oneweektop50percent",
            "home_makevideo_click_onedaytop10percent",
            "home_makevideo_click_onedaytop20percent",
            "home_makevideo_click_onedaytop30percent",
            "home_makevideo_click_onedaytop40percent",
            "home_makevideo_click_onedaytop50percent",
            "home_makevideo_click_onedaytop60percent",
            "home_makevideo_click_onedaytop70percent",
            "home_makevideo_click_onedaytop80percent",
            "home_makevideo_click_onedaytop90percent",
            "template_generate_time",
            "template_result_time",
            "template_save_time",
            "aivideo_generate",
            "aivideo_result",
            "aivideo_save"
        )

        private var appContext: Context? = null

        /**
         * Sends one Adjust event built from a fixed token. It takes no parameters and never
         * touches the Facebook, Firebase or EventLogger paths.
         */
        fun sendAdjustEvent() {
            val token = "61jl4z"
            val eventData = EventDataCreator.createAdjustEventData(token)
            UniversalTracker.getInstance()
                .trackAdjustEvent(eventData)
        }

        // Facebook receives only the listed events; Firebase and the event logger receive all of them

        fun trackEvent(eventName: String) {
            // An empty name returns before any tracker is called. A name made only of spaces is
            // not empty and is still sent everywhere.
            if (TextUtils.isEmpty(eventName)) return

            if (facebookEventNames.contains(eventName)) {
                UniversalTracker.getInstance()
                    .trackFacebookEvent(EventDataCreator.createFaceBookEventData(eventName))
            }
            UniversalTracker.getInstance()
                .trackFirebaseEvent(EventDataCreator.createFireBaseEventData(eventName))
            EventLogger.send(eventName)
        }

        /**
         * Wraps one pair as a single-entry map. The call is dropped if either the name or the key
         * is empty, but an empty value is still sent.
         */
        fun trackEventWithParam(eventName: String, key: String, value: String) {
            if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(key)) return

            val params = mapOf(key to value)

            if (facebookEventNames.contains(eventName)) {
                UniversalTracker.getInstance().trackFacebookEvent(
                    EventDataCreator.createFaceBookEventData(
                        eventName,
                        null,
                        null,
                        null,
                        params
                    )
                )
            }
            UniversalTracker.getInstance().trackFirebaseEvent(
                EventDataCreator.createFireBaseEventData(
                    eventName,
                    null,
                    null,
                    null,
                    null,
                    params
                )
            )
            EventLogger.send(eventName, params)
        }

        /**
         * A non-null map skips the empty-name check, so an empty name with params still reaches
         * Firebase and EventLogger. An empty map is sent as an event with no parameters. Only a
         * null map falls back to trackEvent, which applies the check.
         */
        fun trackEventWithParams(eventName: String, params: Map<String, String>?) {
            if (params == null) {
                trackEvent(eventName)
                return
            }

            if (facebookEventNames.contains(eventName)) {
                UniversalTracker.getInstance().trackFacebookEvent(
                    EventDataCreator.createFaceBookEventData(
                        eventName,
                        null,
                        null,
                        null,
                        params
                    )
                )
            }
            UniversalTracker.getInstance().trackFirebaseEvent(
                EventDataCreator.createFireBaseEventData(
                    eventName,
                    null,
                    null,
                    null,
                    null,
                    params
                )
            )
            EventLogger.send(eventName, params)
        }

        /**
         * Builds the payload itself instead of through EventDataCreator, so the same
         * CustomEventData object goes to Facebook and to Firebase.
         */
        fun trackEventWithIntParams(eventName: String, params: Map<String, Int?>?) {
            if (params == null) {
                trackEvent(eventName)
                return
            }

            val eventData: EventData = CustomEventData()
            eventData.setEventKey(eventName)
            // The Bundle has to be set before the loop, because putInt reads it back through
            // getEventData with a non-null assertion.
            eventData.setEventData(Bundle())

            if (params.isNotEmpty()) {
                for (key in params.keys) {
                    val value = params[key]
                    // Null values are left out of the Bundle. For {count=3, page=null}, the Bundle
                    // holds only count=3, while EventLogger still receives both entries.
                    if (value != null) {
                        eventData.getEventData()!!.putInt(key, value)
                    }
                }
            }

            if (facebookEventNames.contains(eventName)) {
                UniversalTracker.getInstance().trackFacebookEvent(eventData)
            }
            UniversalTracker.getInstance().trackFirebaseEvent(eventData)
            EventLogger.send(eventName, params)
        }

        // The other names callers use for the methods above; each hands on to one of them.
        fun onEvent(eventName: String, params: Map<String, String>? = null) = trackEventWithParams(eventName, params)
        /**
         * As with onEvent, calling logEvent or track with only a name passes null params, so the
         * call ends in trackEvent and gets its empty-name check.
         */
        fun logEvent(eventName: String, params: Map<String, String>? = null) = trackEventWithParams(eventName, params)
        fun track(eventName: String, params: Map<String, String>? = null) = trackEventWithParams(eventName, params)
        fun trackWithParams(eventName: String, params: Map<String, String>?) = trackEventWithParams(eventName, params)
        fun logEventWithParams(eventName: String, params: Map<String, String>?) = trackEventWithParams(eventName, params)
        fun trackEvent(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun logEvent(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun track(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun trackWithParam(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun logEventWithParam(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun onEventWithParam(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun onEventParam(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun trackEventWithProperty(eventName: String, key: String, value: String) = trackEventWithParam(eventName, key, value)
        fun onAdShown() = sendAdjustEvent()
        fun onAdShow() = sendAdjustEvent()
        fun recordAdShow() = sendAdjustEvent()
        fun logOpenAdShow() = sendAdjustEvent()
    }
}
