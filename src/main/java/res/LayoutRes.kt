/*
 * Layout ids for the feedback activity and its confirm and success dialogs, exposed to Java as
 * static fields.
 */
package res

import com.cydelor.base.R

/** Layouts of the feedback page. */
object LayoutRes {
    @JvmField val activityFeedback = R.layout.activity_feedback
    @JvmField val confirmDialog = R.layout.fb_dialog_confirm
    @JvmField val successDialog = R.layout.fb_dialog_success
}
