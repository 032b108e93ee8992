// Stand-in for the template engine's component factory (com.calnonex.component, not rebuilt):
// no engine is initialized here; the resource component lists resources from the app's server, the
// music component lists device music.
package com.calnonex.component.base

import android.util.Log
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.MusicComponent
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.ResComponent

class ComponentFactory private constructor() {

    private val cacheManager = ComponentCacheManager()
    private val musicComponent: IMusicComponent = MusicComponent()
    private val resComponent: IResComponent = ResComponent()

    /** The engine is never started by this stand-in. */
    fun isInitialized(): Boolean = false

    /** The resource component (remote resource groups, local presence). */
    fun getResComponent(): IResComponent? = resComponent

    /** The device music component (MediaStore list and preview player). */
    fun getMusicComponent(): IMusicComponent = musicComponent

    fun getCacheManager(): ComponentCacheManager = cacheManager

    companion object {
        private const val TAG = "ComponentFactory"
        private val INSTANCE by lazy { ComponentFactory() }

        fun getInstance(): ComponentFactory = INSTANCE

        fun instance(): ComponentFactory = getInstance()
    }
}

/** Stand-in for the engine's cache manager: it holds nothing, so clearing only logs. */
class ComponentCacheManager {
    fun clearMemoryCache() {
        Log.d("ComponentFactory", "clearMemoryCache: nothing cached")
    }
}
