package com.cydelor.base.util

import android.app.Activity
import android.content.Context
import com.bumptech.glide.c_2
import com.bumptech.glide.request.e_2

object GlideRequestController {

    private var requestTargets: List<e_2> = ArrayList()

    /**
     * Only a finishing or destroyed Activity is skipped. Any other Context, including the
     * application context, always passes.
     */
    private fun isActivityGone(context: Context): Boolean {
        return context is Activity && (context.isFinishing || context.isDestroyed)
    }

    fun pauseGlideRequests(context: Context) {
        if (isActivityGone(context)) return
        c_2.u(context).t()
    }

    fun resumeGlideRequests(context: Context) {
        if (isActivityGone(context)) return
        c_2.u(context).v()
    }
}
