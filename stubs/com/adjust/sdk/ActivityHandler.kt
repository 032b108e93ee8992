// Stand-in for the Adjust SDK (com.adjust.sdk.ActivityHandler): holds the private "executor" field the app replaces by reflection.
package com.adjust.sdk

class ActivityHandler {
    @Suppress("unused")
    private var executor: Any? = null
}
