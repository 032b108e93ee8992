package com.cydelor.base.view.aiface

import android.content.Context
import com.cydelor.ai.image2video.Image2VideoClient

/**
 * The app-wide AI clients, built once on first use and shared by every screen, so a screen that
 * comes back finds its running task in the client. [init] must run before a client is asked for.
 */
object AiFaceClientManager {
    private var appContext: Context? = null
    private var image2Video: Image2VideoClient? = null

    @JvmStatic
    fun init(context: Context) {
        if (appContext == null) appContext = context.applicationContext ?: context
    }

    private fun context(): Context =
        appContext ?: throw IllegalStateException("AiFaceClientManager.init was not called")

    /** The image-to-video client; the AI host is the app's own host setting. */
    @JvmStatic
    @Synchronized
    fun image2VideoClient(): Image2VideoClient =
        image2Video ?: Image2VideoClient(context(), "").also { image2Video = it }
}
