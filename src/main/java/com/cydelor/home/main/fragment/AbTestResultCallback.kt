/*
 * Receives an A/B test group and test name, records them as an analytics user property and in app
 * settings, then asks the fragment to load templates or its cache. The load runs even when either
 * value is null or empty; in that case nothing is recorded.
 */
package com.cydelor.home.main.fragment

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydelor.base.AppSettings2
import com.cydelor.common.utils.LogUtil

internal class AbTestResultCallback(
    private val context: Context,
    private val fragment: AiPhotoTemplatesFragment
) : (String?, String?) -> Unit {
    override fun invoke(abTestGroupName: String?, abTestName: String?) {
        if (!abTestGroupName.isNullOrEmpty() && !abTestName.isNullOrEmpty()) {
            // Group A maps to 0, B maps to 1, and any other group, such as C, maps to -1.
            val userGroup = when (abTestGroupName) {
                "A" -> "0"
                "B" -> "1"
                else -> "-1"
            }
            LogUtil.log(AiPhotoTemplatesFragment.TAG, "userGroup = $userGroup, abTestName = $abTestName")
            try {
                FirebaseAnalytics.getInstance(context).setUserProperty(abTestName, userGroup)
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
            val settings = AppSettings2
            settings.setAbTestGroup(abTestGroupName)
            settings.setAbTestName(abTestName)
        }
        fragment.loadTemplatesOrCacheOf(context)
    }
}
