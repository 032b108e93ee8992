/*
 * Starts a deferred deep-link lookup and passes one TrafficSourceInfo to
 * DeepLinkManager.handleTrafficSource. The info comes either from the traffic-source SDK's
 * callback or, after a 3 second delay, from the SDK's current trafficSourceInfo. When the Facebook
 * SDK is not initialized, only the delayed fallback runs. The shared callbackFired flag is reset
 * at the start of each check and claimed with compareAndSet by whichever path arrives first, so
 * the other path then does nothing.
 */
package com.cydelor.base.adscene

import app.analytics.AnalyticsTracker
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ufoto.trafficsource.TrafficSourceSdk
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil
import deeplink.DeepLinkManager
import fbsdk.FbSdkStatus
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.ufoto.trafficsource.TrafficSourceCallback
import com.ufoto.trafficsource.TrafficSourceInfo

class FBDeepLinkTool {

    companion object {
        private val TAG = "FBDeepLinkTool"

        // Makes sure only one of the SDK callback or the timeout delivers a result
        private val callbackFired = AtomicBoolean(false)

        private fun fetchDeferredAppLinkData(context: Context) {
            Log.e(TAG, "fetchDeferredAppLinkData start...")
            // Reset before the timer starts; if the flag stayed true from an earlier check, both
            // the timer and the callback would fail compareAndSet and nothing would be handled.
            callbackFired.set(false)
            sendPreventMessage()
            Log.d(TAG, "onTimeout")
            TrafficSourceSdk.getInstance().fetchTrafficSource(DeferredLinkCallback())
        }

        // Falls back to the SDK's current traffic source if no callback arrived within 3 seconds
        private fun sendPreventMessage() {
            CoroutineScope(Dispatchers.IO).launch {
                delay(3000)
                // Example: if onComplete ran at 1 second and set the flag, this compareAndSet
                // fails at 3 seconds and the fallback is skipped.
                if (callbackFired.compareAndSet(false, true)) {
                    LogUtil.log(TAG, "sendPreventMessage:${TrafficSourceSdk.getInstance().trafficSourceInfo}")
                    DeepLinkManager.getInstance().handleTrafficSource(TrafficSourceSdk.getInstance().trafficSourceInfo)
                }
            }
        }

        private class DeferredLinkCallback : TrafficSourceCallback {
            override fun onComplete(info: TrafficSourceInfo?) {
                if (callbackFired.compareAndSet(false, true)) {
                    LogUtil.log(TAG, "onComplete:${info}")
                    // The analytics event needs both source and ad to be non-empty, and these
                    // isEmpty checks also rule out null before the !! below.
                    if (info != null && !TextUtils.isEmpty(info.source) && !TextUtils.isEmpty(info.ad)) {
                        val params: MutableMap<String, String> = HashMap()
                        params["source"] = info.source!!
                        params["ad"] = info.ad!!
                        AnalyticsTracker.logEvent("start_deeplink_show", params)
                    }
                    // Runs even when info is null or lacks source or ad; only the analytics event
                    // depends on those fields.
                    DeepLinkManager.getInstance().handleTrafficSource(info)
                }
            }
        }

        fun startDeepLinkCheck() {
            if (FbSdkStatus.isInitialized()) {
                fetchDeferredAppLinkData(AppContextHolder.getAppContext())
            } else {
                Log.d(TAG, "FB is not Initialized")
                callbackFired.set(false)
                sendPreventMessage()
            }
        }

        fun start() = startDeepLinkCheck()
    }
}
