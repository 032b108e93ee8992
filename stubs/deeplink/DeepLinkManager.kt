// Stand-in for the deep-link SDK's manager (deeplink.DeepLinkManager): turns the traffic source into the deep link the home screen waits for (null when there is no source).
package deeplink

import android.util.Log
import com.ufoto.trafficsource.TrafficSourceInfo

class DeepLinkManager private constructor() {

    fun handleTrafficSource(info: TrafficSourceInfo?) {
        Log.d("DeepLinkManager", "handleTrafficSource $info")
        val data = info?.let { DeepLinkData(sourceName = it.source, time = System.currentTimeMillis()) }
        DeepLinkHelper.getAppLinkLiveData().postValue(data)
    }

    companion object {
        private val shared by lazy { DeepLinkManager() }

        fun getInstance(): DeepLinkManager = shared
    }
}
