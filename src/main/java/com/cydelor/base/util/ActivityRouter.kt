package com.cydelor.base.util

import android.app.Activity
import com.cydelor.base.TransitionAnim
import com.cydelor.common.utils.LogUtil
import ob.AudioPickListener

object ActivityRouter {

    /**
     * Without AudioPickListener the router path is not attached and only an error is logged;
     * navigation still proceeds.
     */
    private fun attachRouterInfo(build: ei.a_2, activity: Activity) {
        if (activity is AudioPickListener) {
            build.V("current_page_arouter", activity.getRouterPath())
        } else {
            LogUtil.error("ARouter", "Use ARouter, you current page mast implement ARouterInfoLoader $activity")
        }
    }

    @JvmStatic
    fun navigate(
        build: ei.a_2,
        activity: Activity,
    ) {
        // Router info is attached before every navigation call in this object.
        attachRouterInfo(build, activity)
        build.A(activity)
    }

    @JvmStatic
    fun navigateForResult(
        build: ei.a_2,
        activity: Activity,
        requestCode: Int,
    ) {
        attachRouterInfo(build, activity)
        build.B(activity, requestCode)
    }

    @JvmStatic
    fun navigateForResultWithTransition(
        build: ei.a_2,
        activity: Activity,
        requestCode: Int,
    ) {
        attachRouterInfo(build, activity)
        build.B(activity, requestCode)
        // The transition override always follows the navigation call.
        overrideOpenTransition(activity, TransitionAnim.FORWARD_ENTER, TransitionAnim.FORWARD_EXIT)
    }

    @JvmStatic
    fun navigateForResultWithBackTransition(
        build: ei.a_2,
        activity: Activity,
        requestCode: Int,
    ) {
        attachRouterInfo(build, activity)
        build.B(activity, requestCode)
        overrideOpenTransition(activity, TransitionAnim.BACK_ENTER, TransitionAnim.BACK_EXIT)
    }

    @JvmStatic
    fun navigateWithOptions(
        build: ei.a_2,
        activity: Activity,
        isClearTop: Boolean = false,
        withAlphaTransition: Boolean = false,
    ) {
        attachRouterInfo(build, activity)
        // Only this branch finishes the current activity; the other three callbacks are empty.
        if (isClearTop) {
            // Finish the current page once the target page has been reached
            build.C(
                activity,
                object : bi.a_2 {
                    override fun a(
                        builder: ei.a_2?,
                        exception: Throwable,
                    ) {
                    }

                    override fun b(builder: ei.a_2?) {
                    }

                    override fun c(builder: ei.a_2?) {
                    }

                    override fun d(builder: ei.a_2?) {
                        activity.finish()
                    }
                },
            )
        } else {
            build.A(activity)
        }
        // A transition is applied in both branches, after navigation starts. The forward pair is
        // the default.
        if (withAlphaTransition) {
            overrideOpenTransition(activity, TransitionAnim.ALT_ENTER, TransitionAnim.ALT_EXIT)
        } else {
            overrideOpenTransition(activity, TransitionAnim.FORWARD_ENTER, TransitionAnim.FORWARD_EXIT)
        }
    }
}
