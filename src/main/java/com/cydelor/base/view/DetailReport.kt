/*
 * Shows a "more" popup below a given view with report and close actions, plus dislike handling for
 * templates, and turns a report tap into an email send. setupMoreButton attaches the click,
 * showMorePopup inflates and places the popup, and onReportClick hands off to sendReportEmail.
 * sendReportEmail lists the apps that answer a mailto: query and opens a chooser of targeted
 * ACTION_SEND intents. When a chooser is launched, FeedbackListener sets reportPending. The
 * lifecycle observer registered in init then shows ReportDialog on the host's next ON_RESUME, and
 * dismisses it when the host is destroyed.
 */
package com.cydelor.base.view

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.AnalyticsTracker as FirebaseEventUtil
import com.google.gson.Gson
import com.cydelor.base.AppSettings2
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.DimenRes
import com.cydelor.base.LayoutRes
import com.cydelor.base.StringRes
import com.cydelor.base.bean.DesignerBean
import com.cydelor.base.dialog.BaseDialog
import com.cydelor.base.bean.DislikeData
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.common.utils.LogUtil
import databinding.DetailReportMoreBinding
import databinding.ReportDialogBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.popup.MessagePopup
import com.cydelor.common.utils.ToastUtils as ToastUtil

class DetailReport(
    private val activity: FragmentActivity
) {
    /**
     * Reused buffer for getLocationInWindow; index 1 holds the anchor's window y-coordinate, which
     * places the popup vertically.
     */
    private val location = IntArray(2)

    /**
     * Created on the first showReportDialog call and then reused, so repeated reports show the
     * same dialog instance.
     */
    private var reportDialog: ReportDialog? = null

    /**
     * Set once a mail chooser has been launched and consumed on the next ON_RESUME, so the
     * confirmation dialog appears after the user comes back to the host.
     */
    private var reportPending = false

    init {
        // The observer lives as long as the host lifecycle, so DetailReport should be built with
        // the activity it reports from.
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    reportDialog?.dismiss()
                    LogUtil.log("DetailReport", "Host activity destroyed!")
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    LogUtil.log("DetailReport", "Host activity resumed!")
                    if (reportPending) {
                        // Cleared before showing, so a later resume with no new report does not
                        // show the dialog again.
                        reportPending = false
                        showReportDialog()
                    }
                }
            }
        })
    }

    fun showReportDialog() {
        LogUtil.log("DetailReport", "Notify report complete!")
        // The dialog height is read from a dimension resource once, when the dialog is first
        // created.
        reportDialog = reportDialog ?: ReportDialog(
            activity,
            activity.resources.getDimensionPixelSize(DimenRes.report_dialog_height)
        )
        reportDialog?.show()
    }

    /**
     * Works out the subject and body on the calling thread, then builds the intents on an IO
     * coroutine. A template or designer report returns with no feedback when its item is missing,
     * either because templateProvider is null or because a provider returns null. Content reports
     * skip both providers and send an empty body.
     */
    private fun sendReportEmail(
        activity: FragmentActivity,
        isTemplate: Boolean,
        templateProvider: (() -> TemplateItem?)?,
        designerProvider: () -> DesignerBean.Designer?,
        isContentReport: Boolean
    ) {
        var template: TemplateItem? = null
        var designer: DesignerBean.Designer? = null
        if (!isContentReport) {
            if (isTemplate) {
                template = if (templateProvider != null) {
                    templateProvider() ?: return
                } else return
            } else {
                designer = designerProvider() ?: return
            }
        }
        val feedbackListener = FeedbackListener(activity, this)
        val title: String
        var msg = ""
        if (isContentReport) { // Content
            title = "${activity.resources.getString(StringRes.app_name)} Content Report"
        } else if (isTemplate) { // Template
            title = activity.resources.getString(StringRes.report_template_title)
            // The format gets the template's resId and then its display name localized by
            // CountryCodeManager; template is non-null here because of the early returns above.
            msg = String.format(
                activity.resources.getString(StringRes.report_template_message),
                template!!.resId, CountryCodeManager.getLocalizedText(activity, template.resShowName)
            )

        } else { // Designer
            title =
                activity.resources.getString(StringRes.report_designer_title)
            msg = String.format(
                activity.resources.getString(StringRes.report_designer_message),
                designer!!.designerName
            )
        }
        val chooseLabel = activity.resources.getString(StringRes.report_chooser_title)
        // The package manager query runs off the main thread, and results are posted back to Main
        // before FeedbackListener is called.
        CoroutineScope(Dispatchers.IO).launch {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "*/*"
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf("report@feedback.example")
            )
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            emailIntent.putExtra(Intent.EXTRA_TEXT, msg)
            // The mailto: intent is used only to find mail apps; each launched intent is a copy of
            // emailIntent, which carries the recipient, subject and text.
            val launchIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            val dummyResInfo = activity.packageManager.queryIntentActivities(launchIntent, 0x10040)
            val aimIntents = ArrayList<Intent>()
            for (info in dummyResInfo) {
                val activityInfo = info.activityInfo
                val aimIntent = Intent(emailIntent)
                aimIntent.setPackage(activityInfo.packageName)
                // Setting both the package and the component makes each copy open that exact
                // activity.
                aimIntent.component =
                    ComponentName(activityInfo.packageName, activityInfo.name)
                aimIntents.add(aimIntent)
            }
            if (aimIntents.isNotEmpty()) {
                // The first targeted intent becomes the chooser's base target and the rest go into
                // EXTRA_INITIAL_INTENTS; with three mail apps, one is the base and two are initial
                // intents.
                val chooserIntent = Intent.createChooser(aimIntents.removeAt(0), chooseLabel)
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    aimIntents.toTypedArray<Parcelable>()
                )
                // Marks the report as pending so the dialog shows on the host's next resume.
                CoroutineScope(Dispatchers.Main).launch {
                    feedbackListener.onFeedbackSucceeded()
                }
                activity.startActivity(chooserIntent)
            } else {
                // No mail app answered the query, so a failure toast is shown and reportPending
                // stays unchanged, which means no dialog follows.
                CoroutineScope(Dispatchers.Main).launch {
                    feedbackListener.onFeedbackFailed()
                }
            }
        }
    }

    /**
     * Carries the result of sendReportEmail back to the owning DetailReport; both callbacks run
     * from Main-dispatched coroutines.
     */
    class FeedbackListener(
        private val activity: FragmentActivity,
        private val report: DetailReport
    ) {
        fun onFeedbackSucceeded() {
            Log.d("DetailReport", "feedbackSuccess")
            report.reportPending = true
        }

        fun onFeedbackFailed() {
            Log.d("DetailReport", "feedbackFail")
            ToastUtil.showToastRes(activity.applicationContext, StringRes.report_send_failed)
        }
    }

    /**
     * Confirmation dialog whose height is passed to BaseDialog; the close button in dialog_report
     * dismisses it.
     */
    private class ReportDialog(context: FragmentActivity, height: Int) :
        BaseDialog(context, height) {
        init {
            val binding = DataBindingUtil.inflate<ReportDialogBinding>(
                LayoutInflater.from(context), LayoutRes.dialog_report, null, false
            )
            setContentView(binding.root)
            binding.closeButton.setOnClickListener {
                onDismissClick(it)
            }
        }

        private fun onDismissClick(view: View) {
            dismiss()
        }
    }

    companion object {
        @JvmStatic
        fun setAppNameText(view: TextView, appName: String) {
            view.text = String.format(
                view.context.resources.getString(StringRes.app_name_format), appName
            )
        }
    }

    /**
     * The providers are called only when a popup button is tapped, so they return the item that is
     * current at that moment. isContentReport defaults to false, which gives a template or
     * designer report.
     */
    fun setupMoreButton(
        view: View,
        isTemplate: Boolean,
        templateProvider: () -> TemplateItem?,
        designerProvider: () -> DesignerBean.Designer?,
        dislikeCurrentProvider: () -> Unit,
        isContentReport: Boolean = false
    ) {
        view.setOnClickListener {
            showMorePopup(
                isTemplate,
                templateProvider,
                dislikeCurrentProvider,
                designerProvider,
                isContentReport,
                it
            )
        }
    }

    /**
     * Builds a new popup on every tap; each button handler dismisses it before doing its work.
     */
    private fun showMorePopup(
        isTemplate: Boolean,
        templateProvider: () -> TemplateItem?,
        dislikeCurrentProvider: () -> Unit,
        designerProvider: () -> DesignerBean.Designer?,
        isContentReport: Boolean,
        view: View
    ) {
        FirebaseEventUtil.logEvent("template_preview_more")
        val binding = DataBindingUtil.inflate<DetailReportMoreBinding>(
            LayoutInflater.from(activity),
            LayoutRes.popup_detail_more,
            null,
            false
        )
        // The height covers two rows: one item height from the branch plus one added after it.
        // With a 48px item height, for example, the popup is 96px tall.
        val height: Int = (if (isTemplate) {
            binding.dislikeButton.visibility = View.GONE
            activity.resources.getDimensionPixelSize(DimenRes.more_popup_item_height)
        } else {
            binding.dislikeButton.visibility =
                View.GONE
            activity.resources.getDimensionPixelSize(DimenRes.more_popup_item_height)
        }) + activity.resources.getDimensionPixelSize(DimenRes.more_popup_item_height)
        val popUp = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            height
        )
        // Focusable and outside-touchable let a tap outside the popup dismiss it.
        popUp.isFocusable = true
        popUp.isOutsideTouchable = true
        popUp.inputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE
        popUp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        popUp.setBackgroundDrawable(ColorDrawable(0))
        if (isTemplate) {
            binding.dislikeButton.visibility = View.GONE
            binding.dislikeButton.setOnClickListener {
                onDislikeClick(popUp, templateProvider, binding, dislikeCurrentProvider)
            }
        }
        ViewUtil.setClickAlpha(binding.reportButton, 1f)
        binding.reportButton.setOnClickListener {
            onReportClick(popUp, isTemplate, templateProvider, designerProvider, isContentReport)
        }
        binding.closeButton.setOnClickListener {
            onCloseClick(popUp)
        }
        // The vertical position is the anchor's top in the window plus its height plus a top
        // margin. For example, 200 + 56 + 8 places the popup at y = 264.
        view.getLocationInWindow(location)
        val isRtl = activity.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // In RTL the x offset is measured from the start edge, and otherwise from the end edge;
        // both cases use more_popup_margin_end.
        if (isRtl) {
            val offset = activity.resources.getDimensionPixelSize(DimenRes.more_popup_margin_end)
            popUp.showAtLocation(
                activity.window.decorView, Gravity.TOP or Gravity.START,
                offset,
                location[1] + view.height + activity.resources.getDimensionPixelSize(DimenRes.more_popup_margin_top)
            )
        } else {
            val offset = activity.resources.getDimensionPixelSize(DimenRes.more_popup_margin_end)
            popUp.showAtLocation(
                activity.window.decorView, Gravity.TOP or Gravity.END,
                offset,
                location[1] + view.height + activity.resources.getDimensionPixelSize(DimenRes.more_popup_margin_top)
            )
        }
    }

    /**
     * Dismisses the popup first, then returns with no effect if no template is current. Otherwise
     * it records the dislike in TemplateManager, logs the template as groupName_fileName, and
     * shows a toast. It then calls dislikeCurrentProvider so the caller can react, and stores the
     * disliked ids as JSON.
     */
    private fun onDislikeClick(
        popUp: PopupWindow,
        templateProvider: () -> TemplateItem?,
        binding: DetailReportMoreBinding,
        dislikeCurrentProvider: () -> Unit
    ) {
        popUp.dismiss()
        val item = templateProvider() ?: return
        TemplateManager.dislikeTemplate(binding.dislikeButton.context, item.resId)
        FirebaseEventUtil.logEventWithParam(
            "template_dislike_click",
            "templates",
            item.groupName + "_" + item.fileName
        )
        ToastUtil.showToast(activity.applicationContext, activity.getString(StringRes.dislike_success))
        dislikeCurrentProvider()
        // Serializes the full list of disliked ids from TemplateManager, which already includes
        // the id just added.
        val dislikeData = DislikeData(TemplateManager.getDislikedTemplateIds())
        val saveString = Gson().toJson(dislikeData)
        AppSettings2.setJsonSaveDislike(saveString)
    }

    private fun onReportClick(
        popUp: PopupWindow,
        isTemplate: Boolean,
        templateProvider: () -> TemplateItem?,
        designerProvider: () -> DesignerBean.Designer?,
        isContentReport: Boolean
    ) {
        FirebaseEventUtil.logEvent("template_preview_report")
        // The popup is dismissed before the report flow starts, so it is gone before any chooser
        // opens.
        popUp.dismiss()

        sendReportEmail(activity, isTemplate, templateProvider, designerProvider, isContentReport)
    }

    private fun onCloseClick(
        popUp: PopupWindow
    ) {
        popUp.dismiss()
        // The close tip stays up for 5 * 1000 = 5000 ms.
        MessagePopup.showMessageRes(activity, StringRes.more_close_tip, 5L * 1000)
    }
}
