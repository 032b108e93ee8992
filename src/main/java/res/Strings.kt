package res

import gallery.R

/** String ids the gallery reads. */
object Strings {
    @JvmField val appName = R.string.app_name
    @JvmField val cameraPermissionTip = R.string.gallery_camera_permission_tip
    @JvmField val galleryPermissionTip = R.string.gallery_photo_permission_tip
    @JvmField val cameraPermissionSettingsTip = R.string.gallery_camera_permission_settings_tip
    @JvmField val galleryPermissionSettingsTip = R.string.gallery_photo_permission_settings_tip
    @JvmField val cameraSettingsAction = R.string.gallery_camera_settings_action
    @JvmField val gallerySettingsAction = R.string.gallery_photo_settings_action
    @JvmField val folderTitle = R.string.gallery_folder_title
    @JvmField val recentTitle = R.string.gallery_recent_title
    @JvmField val invalidImage = R.string.gallery_invalid_image
}
