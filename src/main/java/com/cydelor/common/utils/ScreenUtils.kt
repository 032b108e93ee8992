package com.cydelor.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import kotlin.math.roundToInt

/**
 * Screen size, dp conversion, navigation bar and layout direction. Sizes come from the context
 * given to [init] (the application), or from the system resources before that.
 */
@SuppressLint("StaticFieldLeak")
object ScreenUtils {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    private fun metrics(): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    /** The screen width in pixels. */
    @JvmStatic
    fun getScreenWidth(): Int = metrics().widthPixels

    /** The screen height in pixels. */
    @JvmStatic
    fun getScreenHeight(): Int = metrics().heightPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun screenHeight(): Int = getScreenHeight()

    /** [dp] in pixels for [context]'s density, rounded to the nearest pixel. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()

    /** Whether the device shows an on-screen navigation bar (the framework's config_showNavigationBar). */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun hasNavigationBar(context: Context): Boolean {
        val res = context.resources
        val id = res.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && res.getBoolean(id)
    }

    /** Whether [context]'s layout direction is right to left. */
    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
