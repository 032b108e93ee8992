/*
 * Handles the home screen's language dialog callbacks. When a new language code is picked, it
 * stores the code and, if non-empty, the display name. It then sends the stored language as a
 * Firebase user property when supported, logs a selection event and routes to "/home/test".
 * Picking the current code again only records state 2 and shows a tip toast two seconds later.
 * Closing the dialog logs an event only when analytics is enabled.
 */
package com.cydelor.home.main

import android.os.Bundle
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.BaseAppConfig
import com.cydelor.base.ArouterHelper
import com.cydelor.base.dialog.LanguageDialog
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.LogUtil
import java.util.Locale
import com.cydelor.home.R
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import app.analytics.AnalyticsTracker
import com.cydelor.common.utils.ToastUtils as ToastUtil

class LanguageSelectListener internal constructor(
    private val currentLanguage: String,
    private val activity: HomeActivity
) : LanguageDialog.OnLanguageSelectListener {

    override fun onLanguageSelected(cString: String?, sLetter: String?) {
        if (!sLetter.isNullOrEmpty() && sLetter != currentLanguage) {
            // The display name is stored only when non-empty; the code below is stored either way.
            if (!cString.isNullOrEmpty() && sLetter != currentLanguage) {
                AppSettings2.setLanguageName(cString)
            }
            //记录返回的language
            AppSettings2.setLanguageCode(sLetter)
            LogUtil.log("FirebaseAnalytics", "language = $sLetter")

            // Reads the code back from settings and falls back to the device locale's language if
            // the stored value is null or empty.
            var language = AppSettings2.getLanguageCode("")
            if (language.isNullOrEmpty()) {
                language = Locale.getDefault().language
            }

            if (UniversalTracker.getInstance().isSupportFirebase) {
                //firebase 用户属性事件
                val emailData = CommendData()
                emailData.exeCommend = "add_user_property"
                val bundle = Bundle()
                bundle.putString("language", language)
                emailData.commendData = bundle
                UniversalTracker.getInstance().trackSystemEvent(
                    "FireBase",
                    emailData
                )
            }

            var cause = sLetter
            // Only "eo" is reported as "en"; every other code is sent as selected.
            if (sLetter == "eo") cause = "en"
            AnalyticsTracker.trackEvent(
                "main_language_select",
                "cause",
                cause.toString(),
            )
            // 1 marks a changed language; the reselect branch below writes 2.
            AppSettings.setLanguageSelected(1)
            val navigation = ArouterHelper.getInstance().build("/home/test")
            ActivityRouter.navigateWithOptions(navigation, activity, true)
            // Returning here keeps the reselect branch from running after a change.
            return
        }

        // Same language selected again
        if (!sLetter.isNullOrEmpty() && sLetter == currentLanguage) {
            AppSettings.setLanguageSelected(2)
            // If the activity's handler is null, no toast is shown.
            activity.mHandler?.postDelayed({
                showDelayedMessage(activity)
            }, 2000L)
        }
    }

    private fun showDelayedMessage(activity: HomeActivity) {
        ToastUtil.show(activity, activity.resources.getString(R.string.home_toast_tip))
    }

    override fun onClose() {
        if (BaseAppConfig.isAnalyticsEnabled()) {
            AnalyticsTracker.trackEvent("home_language_close")
        }
    }
}
