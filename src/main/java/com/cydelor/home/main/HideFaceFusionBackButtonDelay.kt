/*
 * Removes the face fusion tip view after a cancellable five-second delay.
 */
package com.cydelor.home.main

import kotlinx.coroutines.delay

suspend fun hideFaceFusionBackButtonAfterDelay(activity: HomeActivity) {
    delay(5000L)
    activity.hideFaceFusionBackButton()
}
