package com.cydelor.plutussdk.manager

import com.cydelor.plutussdk.config.AdAppIdBean

/**
 * The app's ad config: each network's app id.
 */
data class AdAppInfo(val appIds: List<AdAppIdBean> = emptyList())
