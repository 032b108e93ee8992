/*
 * Exposes R.string ids as @JvmField static fields; each is an id to pass to getString or setText,
 * not the text itself.
 */
package com.cydelor.home

/** String resource ids that the home screens read by name. */
object HomeStrings {
    @JvmField val make_video = R.string.detail_make_video
    @JvmField val share_content = R.string.detail_share_content
    @JvmField val share_no_network = R.string.detail_share_no_network
    @JvmField val network_error = R.string.detail_network_error
    /**
     * noNetworkTip is an id apart from the detail screen's network_error.
     */
    @JvmField val noNetworkTip = R.string.home_no_network_tip
    @JvmField val notificationTitle = R.string.tip_notification_title
    @JvmField val notificationContent = R.string.tip_notification_content
    @JvmField val toolDataUnavailable = R.string.home_tool_data_unavailable
    @JvmField val emptyTipText = R.string.home_empty_tip
}
