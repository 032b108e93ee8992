/*
 * Suspending wrapper that returns the new-tab flags read by HomeActivity.getBooleanFlags.
 */
package com.cydelor.home.main

suspend fun getBooleanFlagsFromLocal(activity: HomeActivity): List<Boolean> {
    return activity.getBooleanFlags()
}
