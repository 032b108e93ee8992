package router

import android.content.Context
import navigation.NavigationIntentBuilder

/**
 * A navigation interceptor added by a route table (Router.addInterceptor(priority, Class)). It is
 * created with its no-argument constructor and must answer each navigation through [callback]:
 * onContinue to go on, onInterrupt to stop it.
 */
interface RouteInterceptor {
    fun process(context: Context, postcard: NavigationIntentBuilder, callback: InterceptorCallback)
}

interface InterceptorCallback {
    fun onContinue(postcard: NavigationIntentBuilder)

    fun onInterrupt(exception: Throwable)
}
