package com.cydelor.home.guide

import android.app.Activity
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.util.DateUtil
import com.cydelor.common.utils.LogUtil

/**
 * Style guide helper.
 * The recorded first open time is used for same-day exclusion.
 */
class GuideExtension {
    companion object {
        /**
         * Check if style guide page should be shown.
         * Conditions:
         * 1. Switch is ON
         * 2. Not shown before
         * 3. First open time is recorded and is not on the same day
         */
        fun shouldShowGuideStyle(): Boolean {
            // Uses -1 as the default so that an unrecorded time falls into the "not recorded"
            // branch.
            val settings = AppSettings2

            val isSwitchOn = settings.isSwitchGuideStyle
            val isShown = settings.isShowGuideStyleSelect
            LogUtil.log("GuideExtension", "showGuideStyle: switch=$isSwitchOn, shown=$isShown")

            if (!isSwitchOn || isShown) {
                LogUtil.log("GuideExtension", "Guide style switch off or already shown")
                return false
            }
            val firstOpenTime = settings.getFirstOpenStyleTime(-1L)
            LogUtil.log("GuideExtension", "Style first open time: $firstOpenTime")
            // Any value of zero or below counts as unrecorded and suppresses the guide.
            if (firstOpenTime > 0) {
                // Compares against the current time, so the guide waits at least until the day
                // after the first open.
                val isSameDay = DateUtil.isSameDay(firstOpenTime, System.currentTimeMillis())
                if (isSameDay) {
                    LogUtil.log("GuideExtension", "Same day as first open, skip guide style")
                    return false
                }
            } else {
                LogUtil.log("GuideExtension", "First style open time not recorded")
                return false
            }
            LogUtil.log("GuideExtension", "Guide style should be shown")
            return true
        }


        /**
         * Open style guide page.
         * This method marks the style page as shown and navigates to it.
         * @param activity Current activity to navigate from
         * @param subscribe Passed to the page as style_intercept_subscribe
         */
        fun openGuideStyle(activity: Activity, subscribe: Boolean = false) {
            val settings = AppSettings2
            // The page is marked shown before navigating, so later checks return false even if the
            // page is left early.
            settings.setShowGuideStyleSelect(true)
            LogUtil.log("GuideExtension", "Marked guide style page as shown")

            val postCard = ArouterHelper.getInstance()
                .build("/home/splashguidestyle")
                .withBoolean("style_intercept_subscribe", subscribe)

            LogUtil.log("GuideExtension", "Navigating to guide style page with subscribe=$subscribe")
            ActivityRouter.navigateWithOptions(postCard, activity, true)
        }
    }
}
