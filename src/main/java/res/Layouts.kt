package res

import com.cydelor.base.R

/** Layout resource ids of the settings screen. */
object Layouts {
    @JvmField val switchButton = R.layout.other_setting_switch_button
}
