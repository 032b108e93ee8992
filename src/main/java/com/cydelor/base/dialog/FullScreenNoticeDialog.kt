/*
 * Asks the user, in a non-cancellable dialog, about allowing full-screen intents. Both buttons
 * record a "fullscreen_popup_click" analytics event with result "cancel" or "allow", dismiss the
 * dialog and then invoke the onDismiss lambda. Allow first opens the system settings page when the
 * permission is still missing.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import app.analytics.AnalyticsTracker
import com.cydelor.base.R
import com.cydelor.common.utils.LogUtil
import databinding.FullScreenBinding

/**
 * 全屏通知权限弹窗
 * @param onDismiss 弹窗关闭后的回调
 */
class FullScreenNoticeDialog(
    context: Context,
    onDismiss: () -> Unit
) : Dialog(context, R.style.DialogTheme) {

    private val binding: FullScreenBinding = FullScreenBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // The constructor's onDismiss is captured by these lambdas rather than stored in a field.
        binding.btnCancel.setOnClickListener { onCancelClick(onDismiss) }
        binding.btnAllow.setOnClickListener { onAllowClick(context, onDismiss) }
    }

    private fun onCancelClick(onDismiss: () -> Unit) {
        AnalyticsTracker.trackEventWithParams(
            "fullscreen_popup_click",
            hashMapOf( "result" to "cancel")
        )

        dismiss()
        onDismiss()
    }

    private fun onAllowClick(application: Context, onDismiss: () -> Unit) {
        AnalyticsTracker.trackEventWithParams(
            "fullscreen_popup_click",
            hashMapOf("result" to "allow")
        )

        // The settings screen is started before dismissing, so the caller's onDismiss runs as that
        // screen opens, not after the user returns.
        requestFullScreenPermission(application)

        dismiss()
        onDismiss()
    }

    fun requestFullScreenPermission(context: Context) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // Only on Android 14 (API 34) or later, and only while full-screen intents are not yet
        // allowed, does this open the per-package settings screen. In every other case it just
        // logs.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                !notificationManagerCompat.canUseFullScreenIntent() -> {
                val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                    data = Uri.parse("package:${context.packageName}")
                }

                // startActivity throws when no activity handles the action; the exception is
                // logged and the flow goes on.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    LogUtil.w("全屏通知", "设备系统版本不支持，提示用户或跳过")
                }
            }

            else -> {
                LogUtil.i("全屏通知", "应用默认开启了全屏通知，无需授权")
            }
        }

    }
}
