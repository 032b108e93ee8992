package com.cydelor.common.push.pushCore

import android.app.Activity
import android.content.Intent
import app.analytics.AnalyticsTracker
import com.cydelor.common.utils.LogUtil

/**
 * What a tapped push notification hands to the screen it opens: a notification's data arrives as
 * the intent's extras, and its opening is tracked.
 */
class FireBaseAction private constructor() {

    companion object {
        private const val TAG = "FireBaseAction"
        private val shared by lazy { FireBaseAction() }

        @JvmStatic
        fun getInstance(): FireBaseAction = shared
    }

    fun initFireBaseNotification(activity: Activity, intent: Intent?) {
        val messageId = intent?.extras?.getString("google.message_id") ?: return
        LogUtil.log(TAG, "opened from notification $messageId on ${activity.javaClass.simpleName}")
        AnalyticsTracker.trackEventWithParam("push_open", "id", messageId)
    }
}
