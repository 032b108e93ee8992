/*
 * Wraps route builders so each navigation started from an Activity first tags the request with the
 * caller's route path, then launches it, optionally for a result, and may override the open
 * transition. Each public method runs attachRouterInfo before the builder's navigation call and
 * any transition override after it. navigateWithOptions can also finish the calling page once the
 * target page is reached.
 */
package com.cydelor.base.util

import android.app.Activity
import com.cydelor.base.TransitionAnim
import com.cydelor.common.utils.LogUtil
import listener.AudioPickListener
import navigation.NavigationIntentBuilder
import router.NavigationCallback
import router.Router

object ActivityRouter {
    /**
     * Returns the shared Router instance and exposes it as a static method for Java callers.
     */
    @JvmStatic
    fun getInstance(): Router = Router.getInstance()

    /**
     * Overload for Java callers: withAlphaTransition stays false, so the forward enter/exit pair
     * is applied.
     */
    @JvmStatic
    fun navigate(build: NavigationIntentBuilder, activity: Activity, isClearTop: Boolean) = navigateWithOptions(build, activity, isClearTop)

    /**
     * Puts the caller's route path under the current_page_arouter extra. An activity that is not
     * an AudioPickListener only produces an error log, and navigation still goes ahead without the
     * extra.
     */
    private fun attachRouterInfo(build: NavigationIntentBuilder, activity: Activity) {
        if (activity is AudioPickListener) {
            build.withString("current_page_arouter", activity.getRouterPath())
        } else {
            LogUtil.error("ARouter", "Use ARouter, you current page mast implement ARouterInfoLoader $activity")
        }
    }

    /**
     * Plain launch; unlike the other entry points, it sets no open transition.
     */
    @JvmStatic
    fun navigate(
        build: NavigationIntentBuilder,
        activity: Activity,
    ) {
        attachRouterInfo(build, activity)
        build.navigation(activity)
    }

    @JvmStatic
    fun navigateForResult(
        build: NavigationIntentBuilder,
        activity: Activity,
        requestCode: Int,
    ) {
        attachRouterInfo(build, activity)
        build.navigation(activity, requestCode)
    }

    /**
     * Same as navigateForResult, then replaces the open animation with the forward pair;
     * navigateForResultWithBackTransition below differs only in using the back pair.
     */
    @JvmStatic
    fun navigateForResultWithTransition(
        build: NavigationIntentBuilder,
        activity: Activity,
        requestCode: Int,
    ) {
        attachRouterInfo(build, activity)
        build.navigation(activity, requestCode)
        activity.overrideOpenTransition(TransitionAnim.FORWARD_ENTER, TransitionAnim.FORWARD_EXIT)
    }

    @JvmStatic
    fun navigateForResultWithBackTransition(
        build: NavigationIntentBuilder,
        activity: Activity,
        requestCode: Int,
    ) {
        attachRouterInfo(build, activity)
        build.navigation(activity, requestCode)
        activity.overrideOpenTransition(TransitionAnim.BACK_ENTER, TransitionAnim.BACK_EXIT)
    }

    @JvmStatic
    fun navigateWithOptions(
        build: NavigationIntentBuilder,
        activity: Activity,
        isClearTop: Boolean = false,
        withAlphaTransition: Boolean = false,
    ) {
        attachRouterInfo(build, activity)
        if (isClearTop) {
            // Finish the current page once the target page has been reached
            build.navigation(
                activity,
                object : NavigationCallback {
                    // Interrupt, found and lost do nothing, so a failed or missing route leaves
                    // the calling page open.
                    override fun onInterrupt(
                        builder: NavigationIntentBuilder?,
                        exception: Throwable,
                    ) {
                    }

                    override fun onFound(builder: NavigationIntentBuilder?) {
                    }

                    override fun onLost(builder: NavigationIntentBuilder?) {
                    }

                    override fun onArrival(builder: NavigationIntentBuilder?) {
                        activity.finish()
                    }
                },
            )
        } else {
            build.navigation(activity)
        }
        if (withAlphaTransition) {
            activity.overrideOpenTransition(TransitionAnim.ALT_ENTER, TransitionAnim.ALT_EXIT)
        } else {
            activity.overrideOpenTransition(TransitionAnim.FORWARD_ENTER, TransitionAnim.FORWARD_EXIT)
        }
    }
}
