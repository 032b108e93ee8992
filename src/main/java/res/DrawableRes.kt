package res

import com.cydelor.base.R

/** Drawables of the settings VIP card. */
object DrawableRes {
    @JvmField val vipBoxBackground = R.drawable.other_setting_vip_box_background
    @JvmField val vipCardIcon = R.drawable.other_setting_vip_card_icon
}
