/*
 * Builds a fresh map of common request parameters on each call: the app version code, the package
 * name, a fixed platform value, and the user id, or an empty string when that is null.
 */
package com.cydelor.base.net

import com.cydelor.base.AppSettings
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AppVersionUtils

private val defaultRequestParams: () -> Map<String, String> = {
    mapOf(
        "version" to AppVersionUtils.getVersionCode(AppContextHolder.appContext).toString(),
        "cp" to AppContextHolder.appContext.packageName,
        "platform" to "1",
        "userId" to AppSettings.getInstance().getUserId().orEmpty()
    )
}
