/*
 * Posts a reminder notification when the observed lifecycle owner stops and cancels it when the
 * owner starts. init registers a high-importance channel on API 26 and above. onStop builds a
 * notification whose tap opens AiPhotoHomeActivity in a fresh task. One fixed ID ties the post and
 * the cancel together, so a new post replaces any earlier copy.
 */
package com.cydelor.home

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.AnalyticsTracker
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.main.AiPhotoHomeActivity

class TipNotificationObserver(private val context: Context) : DefaultLifecycleObserver {
    /**
     * On API 26 and above, a notification is shown only on an existing channel, so this ID must
     * match the Builder's.
     */
    private val CHANNEL_ID = "32"
    private val NOTIFICATION_ID = 32

    companion object {}

    init {
        // Create notification channel for Android 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, "Phota-tip", importance).apply {
                description = "Phota-tip"
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        LogUtil.debug("AppLifecycleObserver", "onEnteredForeground")
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    override fun onStop(owner: LifecycleOwner) {
        LogUtil.debug("AppLifecycleObserver", "onEnteredBackground")
        // Create and show notification
        val intent = Intent(context, AiPhotoHomeActivity::class.java).apply {
            putExtra("from_notification", true)
            // NEW_TASK is required to start an activity from a non-activity context. Together with
            // CLEAR_TASK it drops the existing task, so the home screen opens alone.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 and the same target mean repeated stops resolve to a matching
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(GuideImageRes.notificationIcon)
            .setContentTitle(context.getString(HomeStrings.notificationTitle))
            .setContentText(context.getString(HomeStrings.notificationContent))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)

        val notificationManager = NotificationManagerCompat.from(context)
        // Posts and logs the analytics event only when POST_NOTIFICATIONS is granted.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            AnalyticsTracker.logEvent("notify_information_show")
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }
}
