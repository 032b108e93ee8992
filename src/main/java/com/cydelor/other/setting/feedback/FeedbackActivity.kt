/*
 * Collects feedback text, a contact email and picked images, and hands them to FeedbackReporter
 * through a FeedbackDraft. onCreate builds the views first, then the attachment and tip managers
 * and the draft; the text watchers and click handlers that use those managers depend on that
 * order. Submitting goes through onClick, which checks the content and the email format, and then
 * submitFeedback, which checks the network and the email, fills the draft, reports it and shows a
 * success dialog that a delayed callback closes. The draft follows onResume and onPause, and a
 * touch outside a focused input hides the keyboard.
 */
package com.cydelor.other.setting.feedback

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.PermissionHelper
import com.cydelor.common.utils.DoubleClickUtils as ClickUtils
import com.cydelor.common.utils.KeyboardStateObserver
import com.cydelor.common.utils.MediaPermissionUtils
import com.cydelor.common.utils.NetworkUtils as NetCheckUtil
import report.FeedbackReporter
import res.ColorRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import res.StyleRes
import sharedres.CommonIdRes
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.util.regex.Pattern

class FeedbackActivity : BaseEditActivity(), View.OnClickListener {

    private val TAG = "FeedbackActivity"
    private var attachmentManager: AttachmentManager? = null
    private var tipManager: TipManager? = null
    private var draft: FeedbackDraft? = null
    private lateinit var closeButton: ImageView
    private lateinit var contentInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var imagePickButton: TextView
    private lateinit var submitView: TextView
    private lateinit var policyView: TextView
    private lateinit var contentStatusIcon: ImageView
    private lateinit var contentUnderline: View
    private var confirmDialog: Dialog? = null
    private var successDialog: Dialog? = null
    /**
     * Resolved once, on first access, and then cached, a null result included; successDialog must
     * already hold its content view by then.
     */
    private val lottieLazy = kotlin.lazy {
        successDialog?.findViewById<LottieAnimationView>(CommonIdRes.successAnimation)
    }
    private val lottie: LottieAnimationView?
        get() = lottieLazy.value

    // 初始化confirm的dialog
    private fun createConfirmDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity, StyleRes.dialogTheme)
        dialog.setContentView(LayoutRes.confirmDialog)
        val screenWidth = activity.windowManager.defaultDisplay.width
        // The dialog takes 78% of the screen width, e.g. a 1080 px display gives (1080 *
        // 0.78).toInt() = 842 px.
        val dialogWidth = (screenWidth * 0.78).toInt()
        dialog.findViewById<View>(IdRes.confirmDialogRoot).layoutParams.width = dialogWidth
        val mTipOK = dialog.findViewById<TextView>(IdRes.confirmDialogMessage)
        mTipOK.setText(StringRes.invalidEmailMessage)
        val mCancel = dialog.findViewById<TextView>(IdRes.confirmDialogButton)
        mCancel.setText(StringRes.confirmDialogButton)
        mCancel.setOnClickListener { view -> dismissDialog(dialog, view) }
        return dialog
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        // Dismissal is tried only while the dialog is showing, and any exception from it is
        // printed rather than thrown.
        if (dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initViews() {
        val statusBarPlaceHolder = findViewById<View>(IdRes.statusBarPlaceholder)
        val statusBarHeight = statusBarHeightNotch
        // The placeholder keeps its layout height only when a default status bar height is known
        // and equals the notch-aware height; otherwise it takes the notch-aware height.
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeight != Const.STATUS_HEIGHT_DEFAULT!!) {
            statusBarPlaceHolder.layoutParams.height = statusBarHeightNotch
        }
        closeButton = findViewById(IdRes.closeButton)
        closeButton.setOnClickListener(this)
        contentInput = findViewById(IdRes.contentInput)
        // 打开界面，直接弹出imm
        focusInput(contentInput)
        contentStatusIcon = findViewById(IdRes.contentStatusIcon)
        contentUnderline = findViewById(IdRes.contentUnderline)
        contentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Empty content deselects the status icon and uses the normal underline colour, while
            // any text selects it and switches to the active colour; each change also re-evaluates
            // the submit button.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (charSequence.isEmpty()) {
                    contentStatusIcon.isSelected = false
                    contentUnderline.setBackgroundColor(resources.getColor(ColorRes.underlineNormal))
                } else {
                    contentStatusIcon.isSelected = true
                    contentUnderline.setBackgroundColor(resources.getColor(ColorRes.underlineActive))
                }
                updateSubmitButton()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        emailInput = findViewById(IdRes.emailInput)
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                updateSubmitButton()
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        imagePickButton = findViewById(IdRes.addImageButton)
        imagePickButton.setOnClickListener(this)
        submitView = findViewById(IdRes.submitButton)
        submitView.setOnClickListener(this)
        // Created here, before anything reads lottie, so the lazily resolved animation view can be
        // found inside it.
        successDialog = Dialog(this, StyleRes.dialogTheme)
        successDialog!!.setContentView(LayoutRes.successDialog)
        policyView = findViewById(IdRes.policyText)
        val policy = resources.getString(StringRes.privacyPolicyHint)
        // Masking with 0xFFFFFF drops the alpha channel, so e.g. 0xFF3366CC formats as #3366CC,
        // which then replaces each xxx placeholder in the policy text before it is parsed as HTML.
        val color = String.format(
            "#%06X",
            0xFFFFFF and resources.getColor(ColorRes.policyLink)
        )
        val filterPolicy = policy.replace("xxx", color)
        policyView.text = Html.fromHtml(filterPolicy)
        policyView.setOnClickListener { view -> openPolicy(this@FeedbackActivity, view) }
    }

    private fun openPolicy(activity: FeedbackActivity, view: View) {
        // Continues only when ClickUtils.isFastClick() returns true.
        if (!ClickUtils.isFastClick()) return
        val litmit = activity.resources.getString(StringRes.privacyPolicyTitle)
        val path = "https://policy.example/privacy.html"
        // Routes to /other/web with the policy title under the text key and the page address under
        // the http key.
        val card = ArouterHelper.getInstance()
            .build("/other/web")
            .withString("text", litmit)
            .withString("http", path)
        ActivityRouter.navigateWithOptions(card, activity, false, false)
    }

    private fun submitFeedback() {
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION
        )
        if (NetCheckUtil.isNetworkAvailable(applicationContext)) {
            // A null, empty or whitespace-only email, with characters up to space trimmed, stops
            // submission and shows a tip.
            if (TextUtils.isEmpty(emailInput.text) || TextUtils.isEmpty(emailInput.text.toString().trim { it <= ' ' })) {
                tipManager!!.showTip(resources.getString(StringRes.emptyFeedbackTip))
                return
            }
            // If the draft failed to build in onCreate it is null; the report step is then
            // skipped, but the success dialog still appears.
            val data = draft
            if (data != null) {
                data.setContent(contentInput.text.toString())
                data.setEmail(emailInput.text.toString())
                data.setAttachments(attachmentManager!!.getAttachmentPaths())
                FeedbackReporter.report(applicationContext, data)
            }
            successDialog!!.show()
            lottie!!.playAnimation()
            // After 3000 ms the dialog and animation are closed; if mHandler is null, nothing is
            // scheduled.
            mHandler?.postDelayed({ onSubmitFinished(this) }, 3000)
        } else {
            ToastUtil.show(this, getString(StringRes.networkUnavailable))
        }
    }

    private fun onSubmitFinished(activity: FeedbackActivity) {
        // Skipped while the activity is finishing, because onDestroy dismisses a dialog that is
        // still showing.
        if (!activity.isFinishing) {
            activity.successDialog!!.dismiss()
            activity.lottie!!.cancelAnimation()
            activity.tipManager!!
                .showTip(activity.resources.getString(StringRes.feedbackSubmitted))
        }
    }

    private fun updateSubmitButton() {
        // Enabled when at least one of attachments, content or email is non-empty, e.g. one picked
        // image with both fields blank still enables it.
        submitView.isEnabled =
            attachmentManager!!.getAttachments().size != 0 || !TextUtils.isEmpty(
                contentInput.text
            ) || !TextUtils.isEmpty(
                emailInput.text
            )
    }

    fun focusInput(input: EditText) {
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activityFeedback)
        initViews()
        // Managers are created after initViews; the text watchers call updateSubmitButton, which
        // dereferences attachmentManager, so they must not fire before this point.
        attachmentManager = AttachmentManager(this, mHandler)
        tipManager = TipManager(this, mHandler)
        // A failing draft constructor is caught and leaves draft null; submitFeedback, onResume
        // and onPause all check for that.
        try {
            draft = FeedbackDraft(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // API 23 以下，键盘弹出时重新设置沉浸式状态栏
        if (Build.VERSION.SDK_INT < 23) {
            KeyboardStateObserver.observe(this, object : KeyboardStateObserver.Listener {
                override fun onShow(height: Int) {
                    setImmersionStatusBar()
                }

                override fun onHide(height: Int) {}
            })
        }
    }

    override fun fullscreenDefaultShowState() {
        // Either config flag selects the deep-status variant; otherwise the base behaviour
        // applies.
        if (BaseAppConfig.useDeepStatus() || BaseAppConfig.forceDeepStatus()) {
            fullscreenImplyShowStateWithDeepStatus()
        } else {
            super.fullscreenDefaultShowState()
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == IdRes.closeButton) {
            finish()
        }
        // 添加图片
        else if (id == IdRes.addImageButton) {
            // In the new flow, a false result from requestImagePermission ends the click, and a
            // toast appears only when the permission is permanently denied.
            if (AppSettings2.isNewPermissionFlow(false)) {
                if (!MediaPermissionUtils.requestImagePermission(this)) {
                    if (MediaPermissionUtils.isPermanentlyDenied(this)) {
                        ToastUtil.show(
                            this,
                            getString(StringRes.permissionDeniedTip)
                        )
                    }
                    return
                }
            } else {
                // In the old flow, a missing permission hands off to PermissionHelper with one
                // callback that requests the permission and one that opens the picker, and the
                // click ends here.
                if (!MediaPermissionUtils.hasImagePermission(this)) {
                    PermissionHelper.requestGalleryPermission(
                        this, {
                            MediaPermissionUtils.requestImagePermission(
                                this@FeedbackActivity
                            )
                        },
                        { openImagePicker() },
                        null
                    )
                    return
                }
            }
            openImagePicker()
        }
        // 发送
        else if (id == IdRes.submitButton) {
            // Empty content or an email that fails isValidEmail shows the confirm dialog, which is
            // created on first need and reused afterwards.
            if (TextUtils.isEmpty(contentInput.text.toString())
                || !isValidEmail(emailInput.text.toString())
            ) {
                if (confirmDialog == null) {
                    confirmDialog = createConfirmDialog(this)
                }
                confirmDialog!!.show()
            } else {
                submitFeedback()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only a press down is inspected: a press outside the focused EditText's visible
        // rectangle, compared in screen coordinates through rawX and rawY, makes the field
        // unfocusable and hides the keyboard. The event is still dispatched normally in every
        // case.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // 隐藏软键盘
            if (v != null && v is EditText) {
                val view = v
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.isFocusable = false
                    view.isFocusableInTouchMode = true
                    // 隐藏键盘
                    val inputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun openImagePicker() {
        // When no more attachments can be added, a tip is shown instead of the picker; a missing
        // picker activity is caught and printed.
        if (attachmentManager!!.canAddMore()) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            try {
                startActivityForResult(intent, 100)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            tipManager!!.showTip(resources.getString(StringRes.imageLimitReached))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 100 matches the picker started in openImagePicker; a result with no data or
        // no URI is ignored, and resultCode is not checked.
        if (requestCode == 100) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    attachmentManager!!.add(uri)
                    updateSubmitButton()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 10 with a first result of granted opens the picker; an empty grant
        // array counts as not granted.
        if (requestCode == 10) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker()
            }
        }
    }

    override fun onBackPressed() {
        // TipManager gets the first chance to consume back, and the activity handles it only when
        // TipManager declines.
        if (tipManager!!.handleBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        if (draft != null) {
            draft!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (draft != null) {
            draft!!.pause()
        }
    }

    override fun onDestroy() {
        // A success dialog still open from a submit is dismissed and its animation stopped before
        // super.onDestroy runs.
        if (successDialog != null && successDialog!!.isShowing) {
            successDialog!!.dismiss()
            lottie!!.cancelAnimation()
        }
        super.onDestroy()
    }

    companion object {
        fun isValidEmail(email: String?): Boolean {
            if (null == email) {
                return false
            } // 1.@符号有且只有一个
            // 2.@符号不能在邮件字符串的开头和结尾
            // 3.邮件字符串必须包含“.”，而且“@ "和”“之间必须有其他字符
            // 4.“.”不能作为结束符
            val emailRegex =
                "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"
            val pattern = Pattern.compile(emailRegex)
            val matcher = pattern.matcher(email)
            return matcher.matches()
        }
    }
}
