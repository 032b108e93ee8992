package com.lanbetec

import android.content.Context
import navigation.NavigationIntentBuilder
import router.InterceptorCallback
import router.RouteInterceptor

/** Router interceptor of the gallery route group (priority 10): it lets every jump go on. */
class GalleryInterceptor : RouteInterceptor {
    override fun process(context: Context, postcard: NavigationIntentBuilder, callback: InterceptorCallback) {
        callback.onContinue(postcard)
    }
}
