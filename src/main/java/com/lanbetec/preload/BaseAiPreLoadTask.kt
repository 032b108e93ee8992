/*
 * Drives the loading screen of a face-fusion or AI task, from starting the task to opening the
 * result preview or leaving the screen. startLoading picks an ad wait time, sets up the watch-ad
 * and close buttons, then attaches taskCallback to fusionCallback and starts the task, so
 * fusionCallback must be assigned before it runs. Progress is forwarded to faceView; an exported
 * path is stored in resultPath and opened in the preview once the screen is not paused and
 * canSkipWait or isDone allows it. The lifecycle overrides track paused, so onResume can finish a
 * navigation deferred while paused, and onDestroy dismisses the dialogs. SDK and task failures are
 * mapped to reusable error, timeout or face-failure dialogs, most of which finish the activity.
 */
package com.lanbetec.preload

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import com.lanbetec.facefusion.FaceFusionLoadingDialog
import com.lanbetec.facefusion.observer.BaseFaceTaskPresenter
import com.lanbetec.facefusion.observer.FaceFusionIntentObserver
import com.lanbetec.facefusion.observer.FaceTaskFailState
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.ai.constants.CloudErrorCode
import com.cydelor.ai.constants.TencentErrorCode
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.ConfirmDialog
import com.cydelor.base.engine.isActivityDestroyed
import com.cydelor.base.util.GradientTextUtil
import com.cydelor.base.util.navigateWithOptions
import com.cydelor.base.view.AiFaceDialog
import com.cydelor.base.view.aiface.AiFaceDialogs
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import java.io.File
import ads.AdListener
import ads.AdManager
import re.ActivityCombineTaskBinding
import fail.ExportFailHandler
import com.cydelor.common.utils.FileUtils
import resource.R
import com.cydelor.common.utils.ToastUtils as ToastUtil

open class BaseAiPreLoadTask(
    activity: FragmentActivity,
    val binding: ActivityCombineTaskBinding,
    private val faceView: PreLoadListener
) : BaseAiPreLoadTask2(activity) {

    /**
     * The single callback handed to fusionCallback in startLoading; every progress, result and
     * error event from the task reaches this class through it.
     */
    private val taskCallback: BaseFaceTaskPresenter.FaceTaskCallback
    /**
     * Must be set before startLoading; while it is null no task starts, every ?. call on it does
     * nothing, and taskId stays null.
     */
    open var fusionCallback: BaseFaceTaskPresenter? = null
        set(value) {
            field = value
        }
    /**
     * Created on the first face-detection error and reused for later ones; onDestroy clears it
     * only if it is showing at that moment.
     */
    var failDialog: FaceFusionLoadingDialog? = null
    private var progressDialog: AiFaceDialog? = null
    private var timeoutDialog: AiFaceDialog? = null
    private var pendingDialog: AiFaceDialog? = null
    /**
     * Set by onExportSuccess; a non-empty value makes onResume and shareAction navigate, and the
     * confirm path of the stay dialog deletes the file it names.
     */
    protected var resultPath: String? = null
    protected var exportFinished = false
    private var startTime: Long = 0
    /**
     * Chosen in startLoading from the template; a value of 0 makes canSkipWait true.
     */
    private var loadingWaitTime: Long = 0
    /**
     * Built by requestBack and handed out through getPendingRunnable; null until the back-home
     * button is pressed.
     */
    private var backHomeAction: Runnable? = null
    /**
     * Built in startLoading and handed out through getCompletionRunnable; it navigates only when
     * resultPath is non-empty.
     */
    private var shareAction: Runnable? = null
    /**
     * Set in onPause and cleared in onResume; while true, a finished export is stored but not
     * opened.
     */
    protected var paused = false
        private set
    /**
     * Guards reportLoadingShown so the loading-show event is logged at most once per instance.
     */
    private var loadingShown = false
    private var stayListener: AdListener
    /**
     * Read from the launching intent on first use and cached after that.
     */
    private val from: String? by lazy { activity.intent.getStringExtra("face_fusion_from") }
    private val homeFrom: String? by lazy { activity.intent.getStringExtra("key_home_from") }
    private val perfKey: String? by lazy { activity.intent.getStringExtra("key_aigc_or_face_trace") }
    /**
     * Read from fusionCallback on every access, so it stays null until fusionCallback is set.
     */
    val taskId: String? get() = fusionCallback?.getTaskId()


    init {

        taskCallback = object : BaseFaceTaskPresenter.FaceTaskCallback {

            override fun onProgress(progress: Float) {
                // The float progress is truncated, so 42.9 is reported as 42.
                updateProgress(progress.toInt())
            }

            override fun onExportSuccess(path: String) {
                // With no screen left to show it, the exported file is deleted instead of being
                // kept.
                if (activity.isActivityDestroyed) {
                    FileUtils.delete(File(path))
                    return
                }
                isPending = true
                Log.e("BaseFaceObserver", "exportSuccess-----" + paused)
                resultPath = path
                // While paused, nothing navigates here; onResume repeats the same check against
                // the stored resultPath.
                if (!paused) {
                    // Example: a VIP user navigates at once; a non-VIP user on category 1414 with
                    // a 5000 ms wait navigates here only when isDone is true, and otherwise stays
                    // on the loading screen.
                    if (canSkipWait()) {
                        fusionCallback?.stop()
                        navigateToPreview(resultPath!!)
                        LogUtil.debug(
                            "任务执行状态",
                            "loadingWaitTime:" + loadingWaitTime + ",getCategory:" + templateItem.category + ",groupName:" + templateItem.groupName
                        )
                        LogUtil.debug("任务执行状态", "云端没有设置等待时间，直接跳转")
                    } else if (isDone) {
                        fusionCallback?.stop()
                        navigateToPreview(resultPath!!)
                        LogUtil.debug("任务执行状态", "云端设置了等待时间，等待时间已经结束了，直接跳转")
                    }
                }
                if (templateItem != null) {
                    // One result less before the next face-swap interstitial.
                    if (AppSettings2.getRoopAdCount() > 0) {
                        // The > 0 check keeps the count from going below zero; a count of 0 stays
                        // at 0.
                        AppSettings2.setRoopAdCount(AppSettings2.getRoopAdCount() - 1)
                    }
                }
            }

            override fun onRunningChanged(running: Boolean) {
                exportFinished = !running
            }

            override fun onFail(status: FaceTaskFailState) {
                if (activity.isActivityDestroyed) {
                    return
                }
                // Only three states act here; any other state is ignored.
                when (status) {
                    // The dialog cannot be cancelled, so leaving it always goes through its
                    // dismiss listener, which resets AiFaceState and finishes the activity.
                    FaceTaskFailState.FromDialogFail -> {
                        val failStateDialog =
                            AiFaceDialogs.createFailDialog(activity, AiFaceState.getFailType())
                        failStateDialog.setCancelable(false)
                        failStateDialog.setCanceledOnTouchOutside(false)
                        failStateDialog.setOnDismissListener {
                            AiFaceState.reset()
                            activity.finish()
                        }
                        failStateDialog.show()
                    }

                    // Shows a toast, passes the template to ExportFailHandler, then closes the
                    // screen.
                    FaceTaskFailState.ExportFail -> {
                        ToastUtil.showToast(activity, activity.getString(R.string.export_failed))
                        ExportFailHandler.handle(templateItem, activity)
                        activity.finish()
                    }

                    FaceTaskFailState.FinishActivity -> activity.finish()
                    else -> {}
                }
            }

            // Codes are checked in three stages: face-detection codes first, then the fixed
            // negative codes, then decimal prefixes for everything else.
            override fun onSdkFail(code: Int, msg: String?) {
                Log.e("BaseFaceObserver", "onSdkFail:" + code)
                if (activity.isActivityDestroyed) {
                    return
                }
                // Face detection related errors show the dedicated face fail dialog
                if (code == CloudErrorCode.NO_FACE_DETECTED.code
                    || code == CloudErrorCode.FACE_ANGLE_ERROR.code
                    || code == TencentErrorCode.NO_FACE_DETECTED.code
                    || code == TencentErrorCode.FACE_AREA_INVALID.code
                    || code == TencentErrorCode.FEATURE_POINT_THRESHOLD_ERROR.code
                    || code == TencentErrorCode.FEATURE_POINT_OUTSIDE_ERROR.code
                ) {
                    // The face-failure dialog is created once and reused, with its template and
                    // cause updated on each error.
                    if (failDialog == null) {
                        failDialog = FaceFusionLoadingDialog(activity)
                    }
                    failDialog?.setTemplateItem(templateItem)
                    failDialog?.setCause(code)
                    failDialog?.show()
                    return
                }
                // Only -5 opens the timeout dialog; every other listed code opens the shared error
                // dialog with the code appended. Negative codes that are not listed fall to the
                // else branch, fail its prefix test and show nothing.
                when (code) {
                    -11, -9 -> postProgressDialog(R.string.error_common, code)
                    -10 -> postProgressDialog(R.string.error_common, code)
                    -8 -> postProgressDialog(R.string.error_request_failed, code)
                    -7 -> postProgressDialog(R.string.error_request_failed, code)
                    -6 -> postProgressDialog(R.string.error_common, code)
                    -5 -> showTimeoutDialog()
                    -4 -> postProgressDialog(R.string.error_upload_failed, code)
                    -3 -> postProgressDialog(R.string.error_common, code)
                    -2 -> postProgressDialog(R.string.error_common, code)
                    -1 -> postProgressDialog(R.string.error_common, code)
                    else -> {
                        // The test runs on the decimal text of the code: 210003 starts with "2100"
                        // and shows the common error, while 260001 matches no prefix and shows
                        // nothing.
                        if (code.toString().startsWith("2100")
                            || code.toString().startsWith("2200")
                            || code.toString().startsWith("2300")
                            || code.toString().startsWith("2400")
                            || code.toString().startsWith("2500")
                            || code.toString().startsWith("2700")
                            || code.toString().startsWith("2900")
                        ) {
                            postProgressDialog(R.string.error_common, code)
                        }
                    }
                }
            }

            override fun onComplete() {
                exportFinished = true
                // Once the task completes, the back-home button is hidden so the task can no
                // longer be sent to the background.
                binding.backHomeButton.visibility = View.GONE
            }
        }

        stayListener = object : AdListener {

            override fun onAdShow() {}
            override fun onAdClose() {}
            override fun onAdFailed() {}

            // Only the reward callback acts; it swaps the loading UI for the load-failed view if
            // the activity is still alive.
            override fun onRewarded() {
                if (!activity.isActivityDestroyed) {
                    showLoadFailView()
                }
            }

        }

        startTime = System.currentTimeMillis()
        // The back-home button sends the task to the background through requestBack.
        binding.backHomeButton.setOnClickListener {
            requestBack()

            if (fusionCallback is FaceFusionIntentObserver) {
            }
        }

    }

    /**
     * Returns before setting the flag when no params are built, so for templates that are not AI
     * tools the flag stays false. When it does log, the same event goes to both trackers.
     */
    private fun reportLoadingShown() {
        if (loadingShown) return
        val params = buildAnalyticsParams() ?: return
        loadingShown = true
        TemplateEventHelper.logEvent("tools_loading_show", params)
        AnalyticsTracker.logEvent("tools_loading_show", params)
    }

    /**
     * Returns null when the template is not an AI tool. Otherwise it adds taskid, or "" while the
     * id is null, and adds homefrom only when that value is non-empty; an empty homeFrom leaves
     * the key out.
     */
    private fun buildAnalyticsParams(): MutableMap<String, String>? {
        if (!templateItem.isAiTool) {
            return null
        }

        val params =
            TemplateEventHelper.buildTemplateParams(templateItem)
        params["taskid"] = taskId.orEmpty()
        val homeFrom = homeFrom?.takeIf { it.isNotEmpty() } ?: return params
        params["homefrom"] = homeFrom
        return params
    }

    private fun reportGiveUp() {
        val params = buildAnalyticsParams() ?: return
        TemplateEventHelper.logEvent("tools_loading_giveup_click", params)
        AnalyticsTracker.logEvent("tools_loading_giveup_click", params)
    }


    /**
     * Can be called from task callbacks on any thread, so the dialog work is posted to the UI
     * thread. The dialog is built once and its message is rewritten on each call; for example,
     * error_common with code -3 shows the text followed by "(-3)".
     */
    private fun postProgressDialog(stringId: Int, ecode: Int) {
        if (activity.isActivityDestroyed) {
            return
        }
        activity.runOnUiThread {
            if (progressDialog == null) {
                val layout =
                    LayoutInflater.from(appContext).inflate(R.layout.dialog_task_error, null, false)

                val btn = layout.findViewById<View>(R.id.btn_confirm)
                // Confirming stops the task and closes the screen, so every error shown here ends
                // the task.
                btn.setOnClickListener { v ->
                    progressDialog?.dismiss();
                    fusionCallback?.stop()
                    activity.finish()
                }
                progressDialog = AiFaceDialog(
                    activity, ThreadUtils.dpToPx(
                        appContext,
                        280f
                    ), 0
                )
                progressDialog?.setCancelable(false)
                progressDialog?.setContentView(layout)
            }
            // The message view is looked up on each call and is set only if it is a TextView.
            progressDialog?.findViewById<View?>(R.id.tv_message)
                ?.let { if (it is TextView) it.text = activity.resources.getString(stringId) + "(" + ecode + ")" }
            progressDialog?.show()
        }
    }

    /**
     * The order matters: the wait time and ad button are set up first, the callback is attached
     * before start so no early event is lost, and the show event is logged after start, once a
     * task id may exist.
     */
    override fun startLoading() {
        shareAction = Runnable {
            if (!resultPath.isNullOrEmpty()) {
                fusionCallback?.stop()
                navigateToPreview(resultPath!!)
            } else {
                LogUtil.debug("BaseAiPreLoadTask", "sharePath is null")
            }
        }

        // Ref_to_Video is checked first and shares its getter with Custom_Ai_Video; each getter is
        // given 0 as its default, and any other template waits 0 ms.
        loadingWaitTime =
            if (templateItem.groupName == "Ref_to_Video") {
                AppSettings.getCustomAivideoAdWaitLoadingTime(0L)
            } else if (templateItem.category == 1800) {
                AppSettings.getAiPhotographAdWaitLoadingTime(0L)
            } else if (templateItem.category == 1414) {
                AppSettings.getAdWaitLoadingTime(0L)
            } else if (templateItem.groupName == "Custom_Ai_Video") {
                AppSettings.getCustomAivideoAdWaitLoadingTime(0L)
            } else {
                0L
            }

        // Covers the same four template cases as canSkipWait; the button appears only for non-VIP
        // users whose placement "47" is available.
        if (templateItem.category == 1414 || templateItem.groupName == "Custom_Ai_Video" || templateItem.category == 1800 || templateItem.groupName == "Ref_to_Video") {
            if (!AppSettings.isVipOrDebug(false) && AdManager.isPlacementAvailable("47")) {
                binding.watchAdButton.visibility = View.VISIBLE
                binding.watchAdButton.setOnClickListener {
                    if (DoubleClickUtils.isClickable()) {
                        // Availability only decides whether the button is visible; at click time,
                        // a placement that is not ready shows a warning toast instead of an ad.
                        if (AdManager.isPlacementReady("47")) {

                            if (!activity.isActivityDestroyed) {
                                AdManager.showAd("47", stayListener)
                            }

                        } else {
                            ToastUtil.showWarning(appContext, appContext.getString(R.string.ad_not_ready))
                        }
                    }
                }
            } else {
                binding.watchAdButton.visibility = View.GONE
            }
        } else {
            binding.watchAdButton.visibility = View.GONE
        }
        fusionCallback?.callback = taskCallback
        fusionCallback?.start()
        reportLoadingShown()
        // The close button and onBackPressedAction both open the same stay dialog.
        binding.closeButton.setOnClickListener {
            if (DoubleClickUtils.isClickable()) {
                showStayDialog()
            }
        }
    }

    /**
     * Built once and reused; its confirm button stops the task and finishes the activity, just
     * like the error dialog.
     */
    private fun showTimeoutDialog() {
        if (activity.isActivityDestroyed) {
            return
        }


        if (timeoutDialog == null) {
            timeoutDialog = AiFaceDialog(
                activity,
                ThreadUtils.dpToPx(appContext, 280f),
                0
            )
            val view = LayoutInflater.from(appContext).inflate(R.layout.dialog_task_timeout,
                null,
                false)
            timeoutDialog!!.setContentView(view)
            view.findViewById<View>(R.id.btn_confirm)
                .setOnClickListener { v -> timeoutDialog?.dismiss(); fusionCallback?.stop(); activity.finish() }
        }
        // The activity is checked again right before show, because the dialog may have just been
        // built.
        if (!activity.isActivityDestroyed) {
            timeoutDialog!!.show()
        }
    }

    /**
     * Hides the watch-ad button and its tip and shows a gradient load-failed message with the fail
     * icon; it is reached from a rewarded ad.
     */
    fun showLoadFailView() {
        binding.watchAdButton.visibility = View.GONE
        binding.watchAdTip.visibility = View.GONE

        GradientTextUtil.setGradient(
            binding.statusText,
            R.color.gradient_start,
            R.color.gradient_end
        )
        binding.statusText.text = appContext.getString(R.string.load_failed)
        binding.statusText.visibility = View.VISIBLE
        binding.failIcon.visibility = View.VISIBLE

    }

    /**
     * Confirming cancels the task, deletes any exported file and finishes the activity; cancelling
     * only dismisses the dialog. Both log result sure or cancel under the tools or template event
     * name, and only an AI-tool confirm also logs the give-up event.
     */
    private fun showStayDialog() {
        LogUtil.debug("BaseFaceObserver", "showStayDialog")

        // Declared before construction so the listener below can refer to it and dismiss it.
        var dialog: ConfirmDialog? = null
        dialog = ConfirmDialog(
            activity.getString(R.string.stay_dialog_title),
            activity.getString(R.string.stay_dialog_message),
            "102",
            activity,
            "117"
        )
        dialog.setReversed(true)
        dialog!!.setPrimaryText(activity.getString(R.string.stay_dialog_primary))
        dialog!!.setSecondaryText(activity.getString(R.string.stay_dialog_secondary))
        dialog!!.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                val params = HashMap<String, String>()
                params["result"] = "sure"
                if (templateItem.isAiTool) {
                    AnalyticsTracker.logEvent("tools_preprocess_backpopup_click", params)
                    reportGiveUp()
                } else {
                    AnalyticsTracker.logEvent("template_preprocess_backpopup_click", params)
                }

                dialog?.dismiss()
                // The task is cancelled before the exported file is deleted.
                fusionCallback?.cancelTask()
                if (!resultPath.isNullOrEmpty()) {
                    val file = File(resultPath)
                    FileUtils.delete(file)
                }

                activity.finish()
            }

            override fun onNegative() {
                val params = HashMap<String, String>()
                params["result"] = "cancel"
                if (templateItem.isAiTool) {
                    AnalyticsTracker.logEvent("tools_preprocess_backpopup_click", params)
                } else {
                    AnalyticsTracker.logEvent("template_preprocess_backpopup_click", params)
                }

                dialog?.dismiss()
            }

            override fun onExtra() {
            }

            override fun onDismiss() {
            }
        }

        // The show event is logged before the dialog appears.
        if (templateItem.isAiTool) {
            AnalyticsTracker.logEvent("tools_preprocess_backpopup_show")
        } else {
            AnalyticsTracker.logEvent("template_preprocess_backpopup_show")
        }
        dialog.show()
    }

    /**
     * Moves the task to the background, stores an action that posts the back-home event and
     * finishes the activity, and asks faceView to handle the request; the stored action runs only
     * when someone takes it from getPendingRunnable.
     */
    private fun requestBack() {
        fusionCallback?.runInBackground()
        backHomeAction = Runnable {
            LiveEventBus.get<String>("event_face_fusion_back_home")
                .post("ignore")
            activity.finish()
        }
        faceView.onRequestBack()
    }

    /**
     * Returns null until requestBack has run.
     */
    override fun getPendingRunnable(): Runnable? {
        return backHomeAction
    }

    /**
     * Returns null until startLoading has run.
     */
    override fun getCompletionRunnable(): Runnable? {
        return shareAction
    }

    override fun onBackPressedAction() {
        showStayDialog()
    }

    /**
     * failDialog is dismissed and cleared only if it is showing; a hidden instance is kept.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        pendingDialog?.dismiss()
        progressDialog?.dismiss()
        timeoutDialog?.dismiss()
        failDialog?.apply {
            if (isShowing) {
                dismiss()
                failDialog = null
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        paused = true
    }

    /**
     * Repeats the navigation check from onExportSuccess for a result that arrived while paused; it
     * runs on every resume while resultPath is non-empty.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        paused = false
        Log.e("BaseFaceObserver", "onResume-----")
        if (!resultPath.isNullOrEmpty()) {
            if (canSkipWait()) {
                fusionCallback?.stop()
                navigateToPreview(resultPath!!)
                LogUtil.debug("任务执行状态", "云端没有设置等待时间，直接跳转")
            } else if (isDone) {
                fusionCallback?.stop()
                navigateToPreview(resultPath!!)
                LogUtil.debug("任务执行状态", "云端设置了等待时间，等待时间已经结束了，直接跳转")
            }
        }

    }

    /**
     * True for VIP or debug, for a zero wait, or for any template outside the four ad-wait cases.
     * Example: a non-VIP user on category 1800 with a 3000 ms wait gets false, so navigation waits
     * for isDone.
     */
    private fun canSkipWait(): Boolean {
        return AppSettings.isVipOrDebug(false) || loadingWaitTime == 0L || templateItem.category != 1414 && templateItem.groupName != "Custom_Ai_Video" && templateItem.category != 1800 && templateItem.groupName != "Ref_to_Video"
    }

    /**
     * Overridable hook that forwards the whole-number progress to faceView.
     */
    open fun updateProgress(progress: Int) {
        faceView.onProgress(progress)
    }

    /**
     * Overridable; onExportSuccess, onResume and shareAction call it, each right after
     * fusionCallback.stop(), with the stored result path.
     */
    open fun navigateToPreview(resPath: String) {
        // The source goes on as "face_fusion_from", which the preview reads. It falls back to
        // "FaceFusion" and the photo paths to an empty list when
        // fusionCallback is null or returns null.
        ArouterHelper.get()
            .path("/gallery/fusionpreview")
            .withString("fusion_resource_path", resPath)
            .withString("intent_aigc_task_id", taskId)
            .withString(
                "face_fusion_from",
                fusionCallback?.getMvFrom() ?: "FaceFusion"
            )
            .withParcelable("key_mv_entry_info", templateItem)
            .withString(
                "key_aigc_or_face_trace",
                perfKey
            )
            .withStringArrayList(
                "intent_photo_path",
                fusionCallback?.getPhotoPaths() ?: ArrayList()
            )
            .withString("key_home_from", homeFrom)
            .navigateWithOptions(activity, true, false)
    }

}
