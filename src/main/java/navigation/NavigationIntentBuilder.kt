package navigation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.cydelor.base.util.ActivityRouter
import com.google.gson.Gson
import router.NavigationCallback
import router.Router
import java.io.Serializable

/**
 * The postcard: a router path with the extras and intent flags for the page it opens. Route tables
 * register the path with [target]; screens add extras and navigate.
 */
class NavigationIntentBuilder(val path: String) {
    val extras: Bundle = Bundle()
    var flags: Int = 0
        private set

    /** Registers this path for [cls] (used by the route tables). */
    fun target(cls: Class<*>): NavigationIntentBuilder {
        Router.register(path, cls)
        return this
    }

    fun withString(key: String?, value: String?) = apply { extras.putString(key, value) }

    fun withInt(key: String?, value: Int) = apply { extras.putInt(key, value) }

    fun withLong(key: String?, value: Long) = apply { extras.putLong(key, value) }

    fun withFloat(key: String?, value: Float) = apply { extras.putFloat(key, value) }

    fun withDouble(key: String?, value: Double) = apply { extras.putDouble(key, value) }

    fun withBoolean(key: String?, value: Boolean) = apply { extras.putBoolean(key, value) }

    fun withParcelable(key: String?, value: Parcelable?) = apply { extras.putParcelable(key, value) }

    fun withSerializable(key: String?, value: Serializable?) = apply { extras.putSerializable(key, value) }

    fun withStringArrayList(key: String?, value: ArrayList<String>?) = apply { extras.putStringArrayList(key, value) }

    fun withStringList(key: String?, value: List<String>?) =
        apply { extras.putStringArrayList(key, value?.let { ArrayList(it) }) }

    fun withCharSequenceArrayList(key: String?, value: ArrayList<CharSequence>?) =
        apply { extras.putCharSequenceArrayList(key, value) }

    fun withParcelableArrayList(key: String?, value: ArrayList<out Parcelable>?) =
        apply { extras.putParcelableArrayList(key, value) }

    /** Puts [value] under its own type; any other object goes in as its JSON text. */
    fun withObject(key: String?, value: Any?) = apply {
        when (value) {
            null -> extras.putString(key, null)
            is String -> extras.putString(key, value)
            is Int -> extras.putInt(key, value)
            is Long -> extras.putLong(key, value)
            is Float -> extras.putFloat(key, value)
            is Double -> extras.putDouble(key, value)
            is Boolean -> extras.putBoolean(key, value)
            is Parcelable -> extras.putParcelable(key, value)
            is Serializable -> extras.putSerializable(key, value)
            else -> extras.putString(key, Gson().toJson(value))
        }
    }

    fun withFlags(flag: Int) = apply { flags = flag }

    fun addFlags(flag: Int) = apply { flags = flags or flag }

    /** Starts the page; false when the path is unknown or the start was stopped. */
    fun navigation(context: Context): Boolean = Router.navigate(context, this)

    /** Starts the page for a result with [requestCode]. */
    fun navigation(activity: Activity, requestCode: Int): Boolean = Router.navigate(activity, this, requestCode)

    /** Starts the page and reports found / lost / arrival / interrupt to [callback]. */
    fun navigation(context: Context, callback: NavigationCallback?): Boolean =
        Router.navigate(context, this, callback = callback)

    // The screens' shorthands for ActivityRouter's navigation with the current page attached.
    fun navigate(activity: Activity) = ActivityRouter.navigate(this, activity)

    fun navigateTo(activity: Activity) = ActivityRouter.navigate(this, activity)

    fun navigateWithOptions(activity: Activity, isClearTop: Boolean = false, withAlphaTransition: Boolean = false) =
        ActivityRouter.navigateWithOptions(this, activity, isClearTop, withAlphaTransition)

    fun navigateForResultWithTransition(activity: Activity, requestCode: Int) =
        ActivityRouter.navigateForResultWithTransition(this, activity, requestCode)
}
