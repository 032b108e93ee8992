package res

import com.cydelor.base.R

/** String resource ids of the settings screen. */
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
}
