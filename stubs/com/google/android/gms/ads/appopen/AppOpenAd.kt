// Stand-in for the Google Mobile Ads SDK app open (splash) ad; not served by Maven Central.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInFullScreenAd

class AppOpenAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity) = showPlaceholder(activity, "Ad")

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            adplaceholder.AdPlaceholder.post { callback.onAdLoaded(AppOpenAd(adUnitId)) }
        }
    }
}
