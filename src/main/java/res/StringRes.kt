/*
 * String ids of the feedback page as static fields. Some field names differ from the resources
 * they point to, for example emptyFeedbackTip maps to fb_empty_email_tip and invalidEmailMessage
 * to fb_invalid_input.
 */
package res

import com.cydelor.base.R

/** Texts of the feedback page. */
object StringRes {
    @JvmField val confirmDialogButton = R.string.fb_confirm_ok
    @JvmField val emptyFeedbackTip = R.string.fb_empty_email_tip
    @JvmField val feedbackSubmitted = R.string.fb_submitted
    @JvmField val imageLimitReached = R.string.fb_image_limit
    @JvmField val invalidEmailMessage = R.string.fb_invalid_input
    @JvmField val networkUnavailable = R.string.fb_network_unavailable
    @JvmField val permissionDeniedTip = R.string.fb_permission_denied
    @JvmField val privacyPolicyHint = R.string.fb_policy_hint
    @JvmField val privacyPolicyTitle = R.string.fb_policy_title
}
