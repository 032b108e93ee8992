package com.ufouto.subscribe.interceptor

import android.content.Context
import navigation.NavigationIntentBuilder
import router.InterceptorCallback
import router.RouteInterceptor

/**
 * The subscribe SDK's navigation interceptor, added for every jump. The SDK's own page redirects
 * are remote-configured and none is configured here, so each jump goes on unchanged.
 */
class JumpInterceptor : RouteInterceptor {
    override fun process(context: Context, postcard: NavigationIntentBuilder, callback: InterceptorCallback) {
        callback.onContinue(postcard)
    }
}
