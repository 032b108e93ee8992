package com.cydelor.base.util

import android.app.Activity
import navigation.NavigationIntentBuilder

/** [ActivityRouter.navigateWithOptions] on a builder. */
fun NavigationIntentBuilder.navigateWithOptions(
    activity: Activity,
    isClearTop: Boolean = false,
    withAlphaTransition: Boolean = false
) = ActivityRouter.navigateWithOptions(this, activity, isClearTop, withAlphaTransition)

/** [ActivityRouter.navigate] (or, with [isClearTop], navigateWithOptions) for a builder. */
fun navigate(builder: NavigationIntentBuilder, activity: Activity, isClearTop: Boolean = false) =
    if (isClearTop) ActivityRouter.navigateWithOptions(builder, activity, true) else ActivityRouter.navigate(builder, activity)
