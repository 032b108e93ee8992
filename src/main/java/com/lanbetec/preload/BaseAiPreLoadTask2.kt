/*
 * Base for preload tasks tied to one FragmentActivity. On construction it subscribes to the
 * activity's lifecycle and becomes an enabled back-press handler, so every back press goes to the
 * subclass's onBackPressedAction instead of the default finish. Subclasses implement startLoading
 * and may override the pending and completion runnables, which default to null.
 */
package com.lanbetec.preload

import android.content.Context
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cydelor.base.bean.TemplateItem

abstract class BaseAiPreLoadTask2(val activity: FragmentActivity) : OnBackPressedCallback(true), DefaultLifecycleObserver {

    val appContext: Context = activity.applicationContext

    var isPending = false

    var isDone = false

    init {
        activity.lifecycle.addObserver(this)
        // Registering with the activity as owner ties the callback to the activity's lifecycle, so
        // the dispatcher drops it once the activity is destroyed.
        activity.onBackPressedDispatcher.addCallback(activity, this)
    }

    open fun getPendingRunnable(): Runnable? {
        return null
    }

    open fun getCompletionRunnable(): Runnable? {
        return null
    }

    abstract fun startLoading()

    abstract fun onBackPressedAction()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun handleOnBackPressed() {
        onBackPressedAction()
    }

    val templateItem: TemplateItem
        get() = fromBundle(activity.intent.extras!!)


    companion object {
        fun fromBundle(bundle: Bundle): TemplateItem {
            return bundle.getParcelable<TemplateItem>("key_mv_entry_info")!!
        }
    }
}
