package com.cydelor.home

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.main.AiPhotoHomeActivity

/**
 * The app's resident foreground service: it keeps a quiet notification that opens the home page.
 * The home page is opened with "event_home_service_call", so no open ad shows over it.
 */
class PhotaService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startForeground(NOTIFICATION_ID, buildNotification(this))
        } catch (e: Exception) {
            // Refused on newer systems when the app is not allowed to start one: stop, as a service
            // started for the foreground may not run without it.
            LogUtil.debug(TAG, "startForeground refused: ${e.message}")
            stopSelf()
        }
        return START_STICKY
    }

    companion object {
        private const val TAG = "PhotaService"
        private const val CHANNEL_ID = "phota_service"
        private const val NOTIFICATION_ID = 1001

        /** Starts the service; a start the system refuses is logged and ignored. */
        @JvmStatic
        fun start(context: Context) {
            try {
                ContextCompat.startForegroundService(context, Intent(context, PhotaService::class.java))
            } catch (e: Exception) {
                LogUtil.debug(TAG, "start refused: ${e.message}")
            }
        }

        private fun buildNotification(context: Context): android.app.Notification {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.start_service_channel), NotificationManager.IMPORTANCE_LOW
                )
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(channel)
            }
            val intent = Intent(context, AiPhotoHomeActivity::class.java).apply {
                putExtra("event_home_service_call", "service_notification")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                context, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_start_notification)
                .setContentTitle(context.getString(R.string.start_service_title))
                .setContentText(context.getString(R.string.start_service_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()
        }
    }
}
