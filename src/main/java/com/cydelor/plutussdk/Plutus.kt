package com.cydelor.plutussdk

import android.app.Activity
import android.content.Context
import com.cydelor.plutussdk.manager.AdAppInfo
import com.cydelor.plutussdk.manager.AdChlManager
import com.cydelor.plutussdk.manager.AdGoogleUMPManager
import com.cydelor.plutussdk.scene.AdScene
import com.cydelor.plutussdk.scene.SceneInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The ad SDK's entry: set up once with the app's context, it hands out one scene per scene id.
 */
class Plutus private constructor() {

    companion object {
        private val holder: Plutus by lazy { Plutus() }

        @JvmStatic
        fun getInstance(): Plutus = holder
    }

    /** The second access path some callers use: Plutus.Plutus2.getInstance(). */
    object Plutus2 {
        @JvmStatic
        fun getInstance(): Plutus = Plutus.getInstance()
    }

    @Volatile
    private var adContext: AdContext? = null
    private var chlManager: AdChlManager? = null
    private var umpManager: AdGoogleUMPManager? = null
    private val scenes = ConcurrentHashMap<String, AdScene>()
    private val sceneInfos = ConcurrentHashMap<String, SceneInfo>()

    /** Sets up the SDK context and channels; later calls do nothing. */
    @Synchronized
    fun init(context: Context) {
        if (adContext != null) return
        val ctx = AdContext(context)
        adContext = ctx
        chlManager = AdChlManager(ctx)
    }

    fun isInitialized(): Boolean = adContext != null

    fun requireContext(): AdContext = adContext ?: error("Plutus.init has not been called")

    fun getChlManager(): AdChlManager = chlManager ?: error("Plutus.init has not been called")

    fun getScene(sceneId: String): AdScene = scenes.getOrPut(sceneId) { AdScene(sceneId) }

    fun getAd(sceneId: String): AdScene = getScene(sceneId)

    fun getAdUnit(sceneId: String): AdScene = getScene(sceneId)

    fun getAdSlot(sceneId: String): AdScene = getScene(sceneId)

    /** Sets a scene's config; it applies to the scene's next loader (a scene not yet loaded). */
    fun setSceneInfo(info: SceneInfo) {
        sceneInfos[info.sceneId] = info
    }

    /** A scene's config; a scene without one gets the default of its id. */
    fun getSceneInfo(sceneId: String): SceneInfo = sceneInfos[sceneId] ?: SceneInfo.default(sceneId)

    fun setLogEnabled(enabled: Boolean) {
        requireContext().logger.enabled = enabled
    }

    /** Runs the Google consent flow (once) for the app's AdMob app id. */
    @Synchronized
    fun showConsent(activity: Activity, appInfo: AdAppInfo = AdAppInfo()) {
        init(activity)
        val manager = umpManager ?: AdGoogleUMPManager(requireContext()).also {
            it.initAdmobAppId(appInfo)
            umpManager = it
        }
        manager.showUMP(activity)
    }

    /** Drops every scene, config and the context, as before init (tests start from here). */
    @Synchronized
    fun reset() {
        scenes.values.forEach { it.destroy() }
        scenes.clear()
        sceneInfos.clear()
        umpManager = null
        chlManager = null
        adContext = null
    }
}
