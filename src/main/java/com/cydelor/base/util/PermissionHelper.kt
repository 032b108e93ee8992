/*
 * Shows a MessageDialog before camera, gallery or notification permission requests, and the
 * dialog's listener then runs the caller's request action or sends the user to system settings.
 * Each public request method calls onGranted immediately and shows no dialog when the permission
 * is already held. Otherwise a should…Rationale check decides whether a normal request is still
 * possible or the permission counts as permanently denied, and that result picks the dialog text
 * and the listener's branch. The only shared state is a private SharedPreferences file that marks
 * each permission as requested. The listener writes the mark before it runs the request action, so
 * later calls can tell a permission that was never asked from one refused with "don't ask again".
 */
package com.cydelor.base.util

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.cydelor.base.DialogConfig
import com.cydelor.base.StringRes
import com.cydelor.base.dialog.MessageDialog
import com.cydelor.common.utils.MediaPermissionUtils

/**
 * 第一次弹框请求权限，之后会根据权限是否被永久拒绝来判断，是则跳系统设置
 */
object PermissionHelper {
    /**
     * The keys below are only ever set to true and never cleared, so a permission stays marked as
     * requested for as long as the app's data exists.
     */
    private const val PREFS_NAME = "permission_ask_state"
    private const val KEY_GALLERY_REQUESTED = "gallery_requested"
    private const val KEY_CAMERA_REQUESTED = "camera_requested"
    private const val KEY_NOTIFICATION_REQUESTED = "notification_requested"

    /**
     * Returns false only when the camera was requested before and the system no longer offers a
     * rationale. On the first call hasRequested is false, which gives true. After a plain denial
     * canShowRationale is true, which gives true. After "don't ask again" the values are true and
     * false, which gives false and leads to the settings path.
     */
    private fun shouldShowCameraRationale(activity: FragmentActivity): Boolean {
        // Before Android M there are no runtime permissions, so the normal request path is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (hasCameraPermission(activity)) return true
        val hasRequested = wasRequested(activity, KEY_CAMERA_REQUESTED)
        val canShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
        return !(hasRequested && !canShowRationale)
    }

    /**
     * Follows the same rule as the camera check, but reads the grant and rationale state through
     * MediaPermissionUtils.
     */
    private fun shouldShowGalleryRationale(activity: FragmentActivity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (MediaPermissionUtils.hasGalleryPermission(activity)) return true
        val hasRequested = wasRequested(activity, KEY_GALLERY_REQUESTED)
        val canShowRationale = MediaPermissionUtils.shouldShowGalleryRationale(activity)
        return !(hasRequested && !canShowRationale)
    }

    private fun shouldShowNotificationRationale(activity: FragmentActivity): Boolean {
        // Notifications need no runtime permission before Android 13, so this returns true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        if (hasNotificationPermission(activity)) return true
        val hasRequested = wasRequested(activity, KEY_NOTIFICATION_REQUESTED)
        val canShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
        return !(hasRequested && !canShowRationale)
    }

    private fun hasCameraPermission(activity: FragmentActivity): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    private fun hasNotificationPermission(activity: FragmentActivity): Boolean {
        // On devices older than Android 13 this counts as granted, so
        // requestNotificationPermission calls onGranted without showing a dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    /**
     * An absent key reads as false, so a fresh install counts as never asked.
     */
    private fun wasRequested(activity: FragmentActivity, key: String): Boolean {
        val prefs = activity.getSharedPreferences(PREFS_NAME, FragmentActivity.MODE_PRIVATE)
        return prefs.getBoolean(key, false)
    }

    private fun setRequested(activity: FragmentActivity, key: String) {
        val prefs = activity.getSharedPreferences(PREFS_NAME, FragmentActivity.MODE_PRIVATE)
        // The core-ktx edit helper applies the change without blocking by default, and the value
        // is read back from the same in-memory prefs instance.
        prefs.edit { putBoolean(key, true) }
    }

    /**
     * Tries, in order, the app's notification settings (Android O and later), the app details
     * screen, and finally MediaPermissionUtils.openAppSettings. Returns true as soon as one
     * starts.
     */
    private fun tryOpenAppSettings(activity: FragmentActivity): Boolean {
        val packageName = activity.packageName
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:$packageName")
        }
        val candidates = mutableListOf<Intent>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package name goes under several extra keys, plus the app uid, so each key is
            // present for the settings screen to read.
            candidates.add(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra("android.provider.extra.APP_PACKAGE", packageName)
                putExtra("app_package", packageName)
                putExtra("app_uid", activity.applicationInfo.uid)
            })
        }

        // The details screen is added last, so on Android O and later the notification screen is
        // tried first.
        candidates.add(intent)

        for (candidate in candidates) {
            if (tryStartActivity(activity, candidate)) {
                return true
            }
        }

        // Here true only means openAppSettings did not throw, not that a screen is known to have
        // opened.
        return try {
            MediaPermissionUtils.openAppSettings(activity)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns false instead of throwing when no activity resolves the intent or when startActivity
     * throws.
     */
    private fun tryStartActivity(activity: FragmentActivity, intent: Intent): Boolean {
        return try {
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 请求相机权限
     * @param requestPermissionAction 权限申请操作，返回 true 时回调 onGranted
     */
    fun requestCameraPermission(
        activity: FragmentActivity,
        requestPermissionAction: () -> Boolean,
        onGranted: () -> Unit,
        onPositive: (() -> Unit)? = null,
        onDismissed: (() -> Unit)? = null,
    ) {
        // 如果已经有权限，直接执行成功回调
        if (hasCameraPermission(activity)) {
            onGranted()
            return
        }

        // canRequest is computed once, here. It fixes both the message and what the dialog's
        // negative button will do.
        val canRequest = shouldShowCameraRationale(activity)
        MessageDialog.showDialog(
            activity,
            "144",
            "145",
            activity.getString(if (canRequest) StringRes.cameraPermissionRequest else StringRes.cameraPermissionSettings),
            DialogConfig.cameraPermission,
            CameraPermissionCallback(
                canRequest,
                activity,
                requestPermissionAction,
                onGranted,
                onPositive,
                onDismissed
            )
        )
    }

    /**
     * 请求相册权限
     */
    fun requestGalleryPermission(
        activity: FragmentActivity,
        requestPermissionAction: () -> Boolean,
        onGranted: () -> Unit,
        onPositive: (() -> Unit)? = null,
    ) {
        // Unlike the direct variant, this returns early when the gallery permission is already
        // granted.
        if (MediaPermissionUtils.hasGalleryPermission(activity)) {
            onGranted.invoke()
            return
        }

        val canRequest = shouldShowGalleryRationale(activity)
        MessageDialog.showDialog(
            activity,
            "142",
            "143",
            activity.getString(if (canRequest) StringRes.galleryPermissionRequest else StringRes.galleryPermissionSettings),
            DialogConfig.galleryPermission,
            GalleryPermissionCallback(canRequest, activity, requestPermissionAction, onGranted, onPositive)
        )
    }

    /**
     * 先弹引导弹框，再请求相册权限。
     */
    fun requestGalleryPermissionDirect(
        activity: FragmentActivity,
        requestPermissionAction: () -> Boolean,
        onGranted: () -> Unit,
        onPositive: (() -> Unit)? = null,
    ) {
        // Skips the grant and permanent-denial checks. The dialog always shows the guide text, and
        // its listener always runs the request action, even after "don't ask again".
        MessageDialog.showDialog(
            activity,
            "142",
            "143",
            activity.getString(StringRes.galleryPermissionGuide),
            DialogConfig.galleryPermission,
            GalleryDirectCallback(activity, requestPermissionAction, onGranted, onPositive)
        )
    }

    /**
     * 请求通知权限
     */
    fun requestNotificationPermission(
        activity: FragmentActivity,
        requestPermissionAction: () -> Boolean,
        onGranted: () -> Unit,
        onSettingsOpened: (() -> Unit)? = null,
        onDenied: (() -> Unit)? = null,
    ) {
        if (hasNotificationPermission(activity)) {
            onGranted()
            return
        }
        // When this is false, the negative button opens settings through tryOpenAppSettings and
        // reports the outcome.
        val canRequest = shouldShowNotificationRationale(activity)
        MessageDialog.showDialog(
            activity,
            "140",
            "141",
            activity.getString(if (canRequest) StringRes.notificationPermissionRequest else StringRes.notificationPermissionSettings),
            DialogConfig.notificationPermission,
            NotificationPermissionCallback(
                canRequest,
                activity,
                requestPermissionAction,
                onGranted,
                onSettingsOpened,
                onDenied
            )
        )
    }

    /**
     * 相机权限回调
     */
    private class CameraPermissionCallback(
        private val canRequest: Boolean,
        private val activity: FragmentActivity,
        private val action: () -> Boolean,
        private val onGranted: () -> Unit,
        private val onPositive: (() -> Unit)?,
        private val onDismissed: (() -> Unit)? = null,
    ) : MessageDialog.MessageDialogListener {

        /**
         * The negative button carries out the step offered by the text. It marks the permission as
         * requested before the action, so the next check can detect permanent denial. onGranted
         * runs only when the action returns true. The settings branch reports nothing back to the
         * caller.
         */
        override fun onNegative() {
            if (canRequest) {
                setRequested(activity, KEY_CAMERA_REQUESTED)
                if (action.invoke()) {
                    onGranted.invoke()
                }
            } else {
                MediaPermissionUtils.openAppSettings(activity)
            }
        }

        /**
         * The positive button only forwards to the optional callback.
         */
        override fun onPositive() {
            onPositive?.invoke()
        }

        /**
         * onDismissed runs whenever the dialog reports a dismissal, regardless of which button, if
         * any, was pressed.
         */
        override fun onDismiss() {
            onDismissed?.invoke()
        }
    }

    /**
     * 相册权限回调
     */
    private class GalleryPermissionCallback(
        private val canRequest: Boolean,
        private val activity: FragmentActivity,
        private val action: () -> Boolean,
        private val onGranted: () -> Unit,
        private val onPositive: (() -> Unit)?,
    ) : MessageDialog.MessageDialogListener {

        /**
         * Same flow as the camera listener, with the gallery key.
         */
        override fun onNegative() {
            if (canRequest) {
                setRequested(activity, KEY_GALLERY_REQUESTED)
                if (action.invoke()) {
                    onGranted.invoke()
                }
            } else {
                MediaPermissionUtils.openAppSettings(activity)
            }
        }

        override fun onPositive() {
            onPositive?.invoke()
        }

        override fun onDismiss() {
            // Do nothing
        }
    }

    private class GalleryDirectCallback(
        private val activity: FragmentActivity,
        private val action: () -> Boolean,
        private val onGranted: () -> Unit,
        private val onPositive: (() -> Unit)?,
    ) : MessageDialog.MessageDialogListener {

        override fun onNegative() {
            // The mark is set without checking canRequest, because this listener has no settings
            // branch.
            setRequested(activity, KEY_GALLERY_REQUESTED)
            if (action.invoke()) {
                onGranted.invoke()
            }
        }

        override fun onPositive() {
            onPositive?.invoke()
        }

        override fun onDismiss() {
            // Do nothing
        }
    }

    private class NotificationPermissionCallback(
        private val canRequest: Boolean,
        private val activity: FragmentActivity,
        private val action: () -> Boolean,
        private val onGranted: () -> Unit,
        private val onSettingsOpened: (() -> Unit)?,
        private val onDenied: (() -> Unit)?,
    ) : MessageDialog.MessageDialogListener {

        /**
         * Set by either button. If onDismiss runs after a button press, it then does not report
         * onDenied a second time.
         */
        private var requestHandled = false

        override fun onNegative() {
            requestHandled = true
            if (canRequest) {
                setRequested(activity, KEY_NOTIFICATION_REQUESTED)
                if (action.invoke()) {
                    onGranted.invoke()
                }
            } else {
                // Reports onSettingsOpened when some settings screen started, and onDenied when
                // all three attempts failed.
                if (tryOpenAppSettings(activity)) {
                    onSettingsOpened?.invoke()
                } else {
                    onDenied?.invoke()
                }
            }
        }

        /**
         * The positive button counts as declining the notification request.
         */
        override fun onPositive() {
            requestHandled = true
            onDenied?.invoke()
        }

        override fun onDismiss() {
            // A dismissal with no button pressed before it counts as a denial.
            if (!requestHandled) {
                onDenied?.invoke()
            }
        }
    }
}
