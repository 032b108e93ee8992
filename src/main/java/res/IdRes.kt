/*
 * Names the view ids that the feedback page and its confirm dialog look up, as static int fields
 * that Java can read. An id finds a view only inside a layout that declares it; in any other
 * layout, findViewById returns null.
 */
package res

import com.cydelor.base.R

/** View ids of the feedback page and its dialogs. */
object IdRes {
    @JvmField val addImageButton = R.id.fb_add_image
    @JvmField val attachmentRow = R.id.fb_attachment_row
    @JvmField val closeButton = R.id.fb_close
    @JvmField val confirmDialogButton = R.id.fb_confirm_button
    @JvmField val confirmDialogMessage = R.id.fb_confirm_message
    @JvmField val confirmDialogRoot = R.id.fb_confirm_root
    @JvmField val contentInput = R.id.fb_content
    @JvmField val contentStatusIcon = R.id.fb_content_status
    @JvmField val contentUnderline = R.id.fb_content_underline
    @JvmField val emailInput = R.id.fb_email
    @JvmField val policyText = R.id.fb_policy
    @JvmField val statusBarPlaceholder = R.id.fb_status_bar
    @JvmField val submitButton = R.id.fb_submit
    @JvmField val tipText = R.id.fb_tip
}
