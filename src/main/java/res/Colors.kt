/*
 * Exposes the colour resource ids of the settings screen as @JvmField statics, so Java code reads
 * them as plain fields. Each value is an int id, not a resolved colour, so it still needs a
 * Resources or ContextCompat lookup before use.
 */
package res

import com.cydelor.base.R

/** Colour resource ids of the settings screen. */
object Colors {
    @JvmField val gradientStart = R.color.other_setting_gradient_start
    @JvmField val gradientEnd = R.color.other_setting_gradient_end
    @JvmField val screenBackground = R.color.other_setting_screen_background
    @JvmField val textPrimary = R.color.other_setting_text_primary
    @JvmField val textSecondary = R.color.other_setting_text_secondary
    @JvmField val topBarBackground = R.color.other_setting_top_bar_background
    @JvmField val topBarTitle = R.color.other_setting_top_bar_title
    @JvmField val userIdLabel = R.color.other_setting_user_id_label
    @JvmField val userIdValue = R.color.other_setting_user_id_value
    @JvmField val versionText = R.color.other_setting_version_text
}
