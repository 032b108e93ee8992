package router

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.cydelor.common.utils.LogUtil
import com.dalrarix.router.core.b_2
import navigation.NavigationIntentBuilder
import route.Route
import java.util.concurrent.ConcurrentHashMap

/**
 * The router core: route tables register path -> activity class through
 * `build(path).target(cls)`, screens build a [NavigationIntentBuilder] and navigate with it.
 * Group loaders that route tables put into [b_2.d] are run when the tables are loaded and again
 * whenever a path is not found yet, so a loader put later is still picked up.
 */
object Router {
    private const val TAG = "Router"

    private val routes = ConcurrentHashMap<String, Class<*>>()

    /** Interceptor classes with their priority; a lower number runs first. */
    private val interceptors = mutableListOf<Pair<Int, Class<*>>>()

    @JvmStatic
    fun getInstance(): Router = this

    fun build(path: String): NavigationIntentBuilder = NavigationIntentBuilder(path)

    fun path(path: String): NavigationIntentBuilder = build(path)

    fun withPath(path: String): NavigationIntentBuilder = build(path)

    fun buildRoute(path: String): NavigationIntentBuilder = build(path)

    /** Loads every route table (the app calls this at start) and registers all their groups. */
    fun loadRoutes(routeTables: Iterable<Route>) {
        routeTables.forEach { it.load() }
        runGroupLoaders()
    }

    fun loadRoutes(vararg routeTables: Route) = loadRoutes(routeTables.asIterable())

    fun register(path: String, target: Class<*>) {
        routes[path] = target
    }

    @Synchronized
    fun addInterceptor(priority: Int, interceptor: Class<*>) {
        if (interceptors.none { it.second == interceptor }) {
            interceptors.add(priority to interceptor)
            interceptors.sortBy { it.first }
        }
    }

    /** The activity class registered for [path], or null when no table registers it. */
    fun findTarget(path: String): Class<*>? {
        routes[path]?.let { return it }
        runGroupLoaders()
        return routes[path]
    }

    @Synchronized
    private fun runGroupLoaders() {
        val groups = b_2.d()
        for (name in groups.keys.toList()) {
            groups.remove(name)?.load()
        }
    }

    /**
     * Resolves the postcard's path and starts its activity with the postcard's extras and flags;
     * with [requestCode] >= 0 and an activity context it is started for a result. Returns false
     * when the path is unknown (logged, [callback] onLost) or an interceptor stopped it.
     */
    fun navigate(
        context: Context,
        postcard: NavigationIntentBuilder,
        requestCode: Int = -1,
        callback: NavigationCallback? = null,
    ): Boolean {
        val target = findTarget(postcard.path)
        if (target == null) {
            LogUtil.error(TAG, "No route found for path ${postcard.path}")
            callback?.onLost(postcard)
            return false
        }
        callback?.onFound(postcard)
        var started = false
        runInterceptors(context, postcard, 0, callback) {
            started = startTarget(context, postcard, target, requestCode)
            if (started) callback?.onArrival(postcard)
        }
        return started
    }

    private fun runInterceptors(
        context: Context,
        postcard: NavigationIntentBuilder,
        index: Int,
        callback: NavigationCallback?,
        onDone: () -> Unit,
    ) {
        val list = synchronized(this) { interceptors.toList() }
        if (index >= list.size) {
            onDone()
            return
        }
        val interceptor = createInterceptor(list[index].second)
        if (interceptor == null) {
            runInterceptors(context, postcard, index + 1, callback, onDone)
            return
        }
        interceptor.process(context, postcard, object : InterceptorCallback {
            override fun onContinue(postcard: NavigationIntentBuilder) {
                runInterceptors(context, postcard, index + 1, callback, onDone)
            }

            override fun onInterrupt(exception: Throwable) {
                LogUtil.error(TAG, "Navigation to ${postcard.path} interrupted: ${exception.message}")
                callback?.onInterrupt(postcard, exception)
            }
        })
    }

    private fun createInterceptor(cls: Class<*>): RouteInterceptor? =
        try {
            cls.getDeclaredConstructor().newInstance() as? RouteInterceptor
        } catch (e: Exception) {
            LogUtil.error(TAG, "Interceptor ${cls.name} can't be created: ${e.message}")
            null
        }

    private fun startTarget(
        context: Context,
        postcard: NavigationIntentBuilder,
        target: Class<*>,
        requestCode: Int,
    ): Boolean {
        val intent = Intent(context, target)
        intent.putExtras(postcard.extras)
        if (postcard.flags != 0) intent.flags = postcard.flags
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            if (requestCode >= 0 && context is Activity) {
                ActivityCompat.startActivityForResult(context, intent, requestCode, null)
            } else {
                context.startActivity(intent)
            }
            true
        } catch (e: Exception) {
            LogUtil.error(TAG, "Can't start ${target.name} for ${postcard.path}: ${e.message}")
            false
        }
    }
}
