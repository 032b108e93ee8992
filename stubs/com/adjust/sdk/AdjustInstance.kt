// Stand-in for the Adjust SDK (com.adjust.sdk.AdjustInstance): holds the private "activityHandler" field the app looks up by reflection; no SDK is started, so it stays null.
package com.adjust.sdk

class AdjustInstance {
    @Suppress("unused")
    private var activityHandler: ActivityHandler? = null
}
