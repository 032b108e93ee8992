/*
 * A loading popup that stays open when the user touches outside it. Callers set a cause code, and
 * optionally a template, before showing it. The confirm button opens the template, closes the
 * dialog, finishes the host activity and logs a click event with the cause. show and dismiss
 * swallow exceptions, and the show event is logged only when showing succeeded.
 */
package com.lanbetec.facefusion

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.cydelor.base.bean.TemplateItem
import databinding.LoadingDialogBinding
import navigation.TemplateNavigator
import res.StyleRes

class FaceFusionLoadingDialog(context: Context) : Dialog(context, StyleRes.dialogTheme) {
    private var templateItem: TemplateItem? = null
    private var cause = 0

    init {
        val binding = LoadingDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)

        binding.confirmButton.setOnClickListener {
            // With no template set, the button only logs the click and the dialog stays open.
            templateItem?.let {
                TemplateNavigator.navigate(it, context as Activity)
                dismiss()
                if (context is Activity) {
                    context.finish()
                }
            }

            // The click is logged whether or not navigation happened, and always with the current
            // cause value.
            AnalyticsTracker.trackEventWithParam(
                "AIface_loading_popup_click",
                "cause",
                cause.toString()
            )
        }
    }

    fun setCause(cause: Int) {
        this.cause = cause
    }

    fun setTemplateItem(templateItem: TemplateItem?) {
        this.templateItem = templateItem
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            // Returning here skips the show event when the window could not be shown.
            return
        }
        AnalyticsTracker.trackEventWithParam("AIface_loading_popup_show", "cause", cause.toString())
    }
}
