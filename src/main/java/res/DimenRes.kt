package res

import com.cydelor.base.R

/** Dimensions of the AI tool guide dialog and the settings VIP card. */
object DimenRes {
    @JvmField val DIALOG_MARGIN = R.dimen.edit_guide_dialog_margin
    @JvmField val DIALOG_PADDING = R.dimen.edit_guide_dialog_padding
    @JvmField val vipBoxMinSize = R.dimen.other_setting_vip_box_min_size
    @JvmField val vipBoxSize = R.dimen.other_setting_vip_box_size
    @JvmField val vipCardTextSize = R.dimen.other_setting_vip_card_text_size
}
