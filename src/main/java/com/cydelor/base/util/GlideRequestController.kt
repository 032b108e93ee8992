/*
 * Pauses or resumes the Glide loads tied to a context, but skips the call when the context is a
 * finishing or destroyed Activity, since Glide rejects requests for a destroyed activity.
 */
package com.cydelor.base.util

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request

object GlideRequestController {

    private var requestTargets: List<Request> = ArrayList()

    private fun isActivityGone(context: Context): Boolean {
        return context is Activity && (context.isFinishing || context.isDestroyed)
    }

    fun pauseGlideRequests(context: Context) {
        if (isActivityGone(context)) return
        Glide.with(context).pauseRequests()
    }

    fun resumeGlideRequests(context: Context) {
        if (isActivityGone(context)) return
        Glide.with(context).resumeRequests()
    }
}
