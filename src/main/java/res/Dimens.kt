/*
 * Gives the dimension resource ids of the settings screen as @JvmField statics, which Java reads
 * as plain int fields. Each value is only an id, and callers turn it into pixels with a Resources
 * lookup such as getDimensionPixelSize. The switch size comes from two separate ids for width and
 * height.
 */
package res

import com.cydelor.base.R

/** Dimension resource ids of the settings screen. */
object Dimens {
    @JvmField val actionIconSize = R.dimen.other_setting_action_icon_size
    @JvmField val actionSize = R.dimen.other_setting_action_size
    @JvmField val arrowSize = R.dimen.other_setting_arrow_size
    @JvmField val cornerRadius = R.dimen.other_setting_corner_radius
    @JvmField val debugCardHeight = R.dimen.other_setting_debug_card_height
    @JvmField val horizontalPadding = R.dimen.other_setting_horizontal_padding
    @JvmField val itemIconSize = R.dimen.other_setting_item_icon_size
    @JvmField val itemRowHeight = R.dimen.other_setting_item_row_height
    @JvmField val itemTextPadding = R.dimen.other_setting_item_text_padding
    @JvmField val switchHeight = R.dimen.other_setting_switch_height
    @JvmField val switchWidth = R.dimen.other_setting_switch_width
    @JvmField val titleTextSize = R.dimen.other_setting_title_text_size
    @JvmField val topBarHeight = R.dimen.other_setting_top_bar_height
    @JvmField val topBarPadding = R.dimen.other_setting_top_bar_padding
    @JvmField val vipButtonPadding = R.dimen.other_setting_vip_button_padding
    /**
     * These VIP card ids cover the card's height and paddings; the VIP box and text sizes are kept
     * in DimenRes.
     */
    @JvmField val vipCardHeight = R.dimen.other_setting_vip_card_height
    @JvmField val vipStartPadding = R.dimen.other_setting_vip_start_padding
}
