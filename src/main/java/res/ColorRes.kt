/*
 * Resource ids for the feedback page's policy-link colour and its input underline in the active
 * and normal states.
 */
package res

import com.cydelor.base.R

/** Colours of the feedback page. */
object ColorRes {
    @JvmField val policyLink = R.color.fb_policy_link
    @JvmField val underlineActive = R.color.fb_underline_active
    @JvmField val underlineNormal = R.color.fb_underline_normal
}
