package router

import navigation.NavigationIntentBuilder

/** Outcome of one navigation: the path was found or lost, the target started, or an interceptor stopped it. */
interface NavigationCallback {
    fun onFound(postcard: NavigationIntentBuilder?)

    fun onLost(postcard: NavigationIntentBuilder?)

    fun onArrival(postcard: NavigationIntentBuilder?)

    fun onInterrupt(postcard: NavigationIntentBuilder?, exception: Throwable)
}
