package res

import gallery.R

/** View ids of the gallery's permission dialog. */
object Ids {
    @JvmField val tvPermissionMessage = R.id.gallery_permission_message
    @JvmField val tvPermissionSetting = R.id.gallery_permission_setting
    @JvmField val tvPermissionCancel = R.id.gallery_permission_cancel
}
