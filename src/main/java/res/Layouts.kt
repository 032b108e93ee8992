package res

import com.cydelor.base.R

/** Layout resource ids of the settings and gallery screens. */
object Layouts {
    @JvmField val switchButton = R.layout.other_setting_switch_button
    @JvmField val dialogPermission = R.layout.dialog_gallery_permission
}
