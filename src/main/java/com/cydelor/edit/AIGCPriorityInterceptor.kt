package com.cydelor.edit

import android.content.Context
import navigation.NavigationIntentBuilder
import router.InterceptorCallback
import router.RouteInterceptor

/** Router interceptor of the edit route group (priority 9): it lets every jump go on. */
class AIGCPriorityInterceptor : RouteInterceptor {
    override fun process(context: Context, postcard: NavigationIntentBuilder, callback: InterceptorCallback) {
        callback.onContinue(postcard)
    }
}
