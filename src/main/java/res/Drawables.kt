/*
 * Collects the drawable resource ids of the settings screen as @JvmField statics. They cover one
 * icon for each settings row, the row arrow, the user-id icon and action, and the backgrounds for
 * the process, user-id and VIP cards and the VIP button. The values are ids only, and each
 * drawable is loaded where it is used.
 */
package res

import com.cydelor.base.R

/** Drawable resource ids of the settings screen. */
object Drawables {
    @JvmField val itemArrow = R.drawable.other_setting_item_arrow
    @JvmField val languageIcon = R.drawable.other_setting_language_icon
    @JvmField val privacyIcon = R.drawable.other_setting_privacy_icon
    @JvmField val processCardBackground = R.drawable.other_setting_process_card_background
    @JvmField val rateIcon = R.drawable.other_setting_rate_icon
    @JvmField val shareIcon = R.drawable.other_setting_share_icon
    @JvmField val termsIcon = R.drawable.other_setting_terms_icon
    @JvmField val unsubscribeIcon = R.drawable.other_setting_unsubscribe_icon
    @JvmField val userIdAction = R.drawable.other_setting_user_id_action
    @JvmField val userIdCardBackground = R.drawable.other_setting_user_id_card_background
    @JvmField val userIdIcon = R.drawable.other_setting_user_id_icon
    @JvmField val vipButtonBackground = R.drawable.other_setting_vip_button_background
    @JvmField val vipCardBackground = R.drawable.other_setting_vip_card_background
}
