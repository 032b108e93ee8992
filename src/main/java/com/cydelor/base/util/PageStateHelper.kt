package com.cydelor.base.util

import android.app.Activity

/** Which page the user is on: a page enters when it shows and leaves when it hands on to another. */
object PageStateHelper {
    private var current: String? = null

    @JvmStatic
    fun onEnter(activity: Activity) {
        current = activity.javaClass.simpleName
    }

    @JvmStatic
    fun onLeave(activity: Activity) {
        if (current == activity.javaClass.simpleName) current = null
    }

    @JvmStatic
    fun getCurrentPage(): String? = current
}
