/*
 * Handles the deep-link result. It stops observing further results and stores the link time and
 * resource id in settings. It copies the id and source name to the fragment, then tells the
 * fragment the deep link was handled, even for null data.
 */
package com.cydelor.home.main.fragment

import androidx.lifecycle.LifecycleOwner
import android.content.Context
import deeplink.DeepLinkHelper as AppLinkRepository
import com.cydelor.base.AppSettings2
import com.cydelor.common.utils.LogUtil
import deeplink.DeepLinkData

internal class DeepLinkDataHandler(
    private val owner: LifecycleOwner,
    private val fragment: AiPhotoTemplatesFragment,
    private val context: Context
) : (DeepLinkData?) -> Unit {

    override fun invoke(deepLinkData: DeepLinkData?) {
        // Removing this owner's observers first means later deep-link emissions no longer reach
        // this handler.
        AppLinkRepository.getLiveData().removeObservers(owner)
        if (deepLinkData != null) {
            AppSettings2.apply {
                setDeeplinkTime(deepLinkData.time)
                deepLinkData.resId?.let { setDeeplinkResId(it) }
            }
            fragment.setDeeplinkId(deepLinkData.deeplinkId)
            // A missing source name is stored as an empty string.
            fragment.setSourceName(deepLinkData.sourceName ?: "")
            LogUtil.log(
                "FBDeepLinkTool",
                "onHomeCreate: appLinkCategory = ${fragment.getDeeplinkId()}, appLinkResId = ${deepLinkData.resId}"
            )
        }
        fragment.onDeepLinkHandled(context)
    }
}
