/*
 * Two view helpers: one runs a task once on the next global layout pass, and the other moves a
 * static edit view, if there is one, into a parent, filling it, and passes any
 * IllegalStateException to a callback.
 */
package com.cydelor.edit

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.calnonex.component.base.component.static_edit.IStaticEditComponent

fun View.runOnGlobalLayout(listener: Runnable) {
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed before running, so the task runs for one layout pass only.
            this@runOnGlobalLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            listener.run()
        }
    })
}

fun IStaticEditComponent.attachStaticEdit(parent: ViewGroup, failure: (Exception) -> Unit) {
    this.staticEditView?.let {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        try {
            val oldParent = it.parent
            if (oldParent is ViewGroup) {
                oldParent.removeView(it)
            }
            parent.addView(it, params)
        } catch (exception: IllegalStateException) {
            failure.invoke(exception)
        }
        it.requestLayout()
    }
}
