/*
 * Holds string ids for two screens in one object: the settings screen's other_setting_* texts and
 * the gallery's gallery_* permission and picker texts. The camera and photo permissions each have
 * three ids: a tip, a tip that points to the settings, and a label for the settings action.
 */
package res

import com.cydelor.base.R

/** String resource ids of the settings and gallery screens. */
object Strings {
    @JvmField val cancel = R.string.other_setting_cancel
    @JvmField val language = R.string.other_setting_language
    @JvmField val modify = R.string.other_setting_modify
    @JvmField val privacy = R.string.other_setting_privacy
    @JvmField val rate = R.string.other_setting_rate
    @JvmField val share = R.string.other_setting_share
    @JvmField val terms = R.string.other_setting_terms
    @JvmField val title = R.string.other_setting_title
    @JvmField val unsubscribe = R.string.other_setting_unsubscribe
    @JvmField val userIdLabel = R.string.other_setting_user_id_label
    @JvmField val vipButton = R.string.other_setting_vip_button
    @JvmField val vipTitle = R.string.other_setting_vip_title
    /**
     * app_name is the only id here that carries neither screen's prefix.
     */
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
