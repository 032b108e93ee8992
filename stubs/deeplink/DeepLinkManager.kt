// Stand-in for the deep-link SDK's manager (deeplink.DeepLinkManager): turns the traffic source into the deep link the home screen waits for (null when there is no source).
package deeplink

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ufoto.trafficsource.TrafficSourceInfo

class DeepLinkManager private constructor() {

    fun handleTrafficSource(info: TrafficSourceInfo?) {
        Log.d("DeepLinkManager", "handleTrafficSource $info")
        val data = info?.let { DeepLinkData(sourceName = it.source, time = System.currentTimeMillis()) }
        // Set on the main thread: postValue keeps a pending value that never goes out if its post is dropped.
        Handler(Looper.getMainLooper()).post { DeepLinkHelper.getAppLinkLiveData().value = data }
    }

    companion object {
        private val shared by lazy { DeepLinkManager() }

        fun getInstance(): DeepLinkManager = shared
    }
}
