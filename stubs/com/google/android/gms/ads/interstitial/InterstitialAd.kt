// Stand-in for the Google Mobile Ads SDK interstitial ad; not served by Maven Central.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInFullScreenAd

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity) = showPlaceholder(activity, "Ad")

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Always loads a placeholder, ignoring the request; loading never fails here.
            adplaceholder.AdPlaceholder.post { callback.onAdLoaded(InterstitialAd(adUnitId)) }
        }
    }
}
