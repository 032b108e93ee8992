// Stand-in for the deep-link SDK's holder (deeplink.DeepLinkHelper): the deep link that DeepLinkManager resolved, null when there is none.
package deeplink

import androidx.lifecycle.MutableLiveData

object DeepLinkHelper {
    private val appLinkLiveData = MutableLiveData<DeepLinkData?>()

    fun getAppLinkLiveData(): MutableLiveData<DeepLinkData?> = appLinkLiveData

    fun getLiveData(): MutableLiveData<DeepLinkData?> = getAppLinkLiveData()
}
