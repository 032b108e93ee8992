package com.cydelor.plutussdk.config

/**
 * One network's app id from the SDK config (channelType is AdChannelType.value).
 */
data class AdAppIdBean(val channelType: String, val appId: String)
