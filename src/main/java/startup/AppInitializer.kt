package startup

import android.app.Application
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.LogUtil

/**
 * Runs the app's start-up work once per process: the application context holder, which the
 * storage, network and ad layers read.
 */
class AppInitializer private constructor() {
    @Volatile
    private var initialized = false

    fun init(application: Application) {
        if (initialized) return
        initialized = true
        AppContextHolder.init(application)
        LogUtil.debug("AppInitializer", "initialized")
    }

    companion object {
        private val instance = AppInitializer()

        @JvmStatic
        fun getInstance(): AppInitializer = instance
    }
}
