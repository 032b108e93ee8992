/*
 * Sets up the app process at launch. attachBaseContext records a cold start and its start time.
 * onCreate then splits on the process name: the ":event" process initializes only Firebase and the
 * universal tracker, then returns. Every other process runs the full start-up in order: Firebase,
 * app initializer, storage, context holder, network hosts, route tables, traffic SDK, open-ad
 * registration, remote config, a process-wide lifecycle observer and the push channel. The memory
 * callbacks free Glide and component caches only in the process named after the app package.
 */
package com.cydelor.vibe

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.matrix.hook.HookManager
import com.tencent.matrix.hook.memory.WVPreAllocHook
import com.tencent.matrix.hook.pthread.PthreadHook
import com.tencent.matrix.util.DeviceUtil
import com.ufoto.trafficsource.TrafficSourceSdk
import com.cydelor.base.AppSettings2
import com.cydelor.base.LaunchHelper
import com.cydelor.base.UniversalTrackerConfig
import com.cydelor.base.debug.DebugAssemblyUtils
import com.cydelor.base.utils.FirebaseRemoteConfigUtil
import com.cydelor.base.net.HostConfig as NetConfig
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.EncryptUtil
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AppUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ProcessUtils
import com.cydelor.home.PhotaService
import com.cydelor.home.TipNotificationObserver
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.storagesdk.StorageSdk
import com.cydelor.vibe.ads.OpenAdManager
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp
import startup.AppInitializer
import route.Route
import router.Router
import com.ufoto.trafficsource.TrafficConfig

class VibeApplication : MultiDexApplication(), IComponentApp {

    companion object {
        private var isFirstLaunch = false
        private var onBackground = false

        /** The route tables of the app's modules; a table not in this build is skipped. */
        private val ROUTE_TABLES = listOf("App", "Home", "Edit", "Gallery", "Other", "Subscribe")

        /**
         * Kept in the companion, so the value belongs to the process rather than to one
         * Application instance.
         */
        fun setOnBackground(value: Boolean) {
            onBackground = value
        }

        fun setFirstLaunch(isFirst: Boolean) {
            isFirstLaunch = isFirst
        }
    }

    /**
     * Notification channels exist only from API 26, so older devices skip straight to the token
     * request. The channel id is "PushNotify" with high importance, and re-creating an existing
     * channel does not change its importance.
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "PushNotify"
            val descriptionText = "PushNotify"
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("PushNotify", name, importance)
            channel.setDescription(descriptionText)
            val notificationManager: NotificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // Runs on every API level. The token is fetched asynchronously and is only logged; a
        // failed fetch logs a warning and nothing else happens.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener<String?> { task ->
            if (!task.isSuccessful) {
                Log.w("FirebaseMessageService", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result
            Log.d("FirebaseMessageService", "FCM Token: $token")
        })
    }


    private fun initHooks() {
        if (!DeviceUtil.a()) {
            LogUtil.debug("Matrix", "app initHooks 32bit")
            try {
                val pthreadHook: PthreadHook = PthreadHook.j
                pthreadHook.g(false)
                val pthreadConfig = PthreadHook.a_2().b(true)
                    .a(".*/app_tbs/.*")
                    .a(".*/libany\\.so$")
                pthreadHook.f(".*")
                    .j(true)
                    .h(true)
                val hookManager: HookManager = HookManager.f
                hookManager.a(pthreadHook.i(pthreadConfig))
                hookManager.a(WVPreAllocHook.b)
                hookManager.c()
            } catch (e: HookManager.HookFailedException) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This is the earliest app callback, so the recorded start time comes before any work in
     * onCreate.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        LaunchHelper.Companion.setColdStart(true)
        LaunchHelper.Companion.setStartTime(System.currentTimeMillis())
    }

    @SuppressLint("Range")
    override fun onCreate() {
        super.onCreate()
        AppUtils.setDebugMode(false)

        // moblie_event process
        val processName = ProcessUtils.getProcessName(this)
        // The tracker's separate process needs only Firebase and the tracker. Returning early
        // keeps the ads, routing, network and service set-up out of that process.
        if (processName == "instagramstory.maker.playvo:event") {
            LogUtil.info("UniversalTracker","event process start")
            FirebaseApp.initializeApp(this)
            UniversalTracker.getInstance().init(UniversalTrackerConfig.create(this, true))
            return
        }

        PhotaService.start(this)
        //init Firebase
        FirebaseApp.initializeApp(this)

        AppInitializer.getInstance().init(this)
        StorageSdk.init(this)

        AppSettings2.setLaunchFlag(false)
        // init App
        AppContextHolder.init(this)
        val serverHelper = NetConfig
        serverHelper.getHost()
        // The Retrofit client is built only when a host is configured (HostConfig).
        if (serverHelper.getLocalHost().isNotEmpty()) ServerRequestManager.configureHosts(AppUtils.isDebug())
        // Routes are registered before any module can navigate through Router.
        loadRouteTables()
        val debugAssemblyUtils = DebugAssemblyUtils
        val serverChannelExtra = debugAssemblyUtils.getServerChannelExtra()
        ServerRequestManager.Companion.setServerChannelExtra(serverChannelExtra)
        //Traffic
        val config = TrafficConfig.Builder().apply {
            setDebug(false)
            setLogEnabled(false)
        }.build()
        /**
         * 流量系统
         */
        TrafficSourceSdk.getInstance().init(
            AppContextHolder.getContext(),
            config,
            serverHelper.getHost()
        )
        OpenAdManager.register(this)
        LaunchHelper.Companion.getInstance()?.logTime("application_create_time")
        LogUtil.debug("getEnc", EncryptUtil().encrypt("sbNzmH"))
        // attach comes after init on the same singleton, so the SDK is configured before it is
        // bound to the app.
        TrafficSourceSdk.getInstance().attach(this)
        FirebaseRemoteConfigUtil.getInstance()?.fetchRemoteConfig(this)
        // Registered on ProcessLifecycleOwner, so the observer sees the whole app entering the
        // foreground or background, not a single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            TipNotificationObserver(
                this
            )
        )
        createNotificationChannel(this)
    }



    /**
     * Each listed class is created through its no-argument constructor, and this Application is
     * passed in rather than the parameter. A class that is missing, inaccessible or not
     * instantiable is skipped and the loop continues. Any other exception propagates.
     */
    override fun initModuleApp(application: Application) {
        for (moduleApp in IComponentApp.moduleAppClassNames()) {
            try {
                val clazz = Class.forName(moduleApp)
                val `object` = clazz.newInstance()
                (`object` as IComponentApp).initModuleApp(this)
            } catch (e: ClassNotFoundException) {
                // module is not part of this build
            } catch (e: IllegalAccessException) {
            } catch (e: InstantiationException) {
            }
        }
    }

    /**
     * Each name becomes a class name; for example, "Home" resolves to
     * com.dalrarix.router.module.route.Home$$Route. mapNotNull drops the nulls from missing
     * classes, so Router gets only the tables that exist.
     */
    private fun loadRouteTables() {
        // Tables are loaded by class name, so a table whose module is not in this build is skipped
        // and the rest still load.
        val tables = ROUTE_TABLES.mapNotNull { name ->
            try {
                Class.forName("com.dalrarix.router.module.route.$name\$\$Route").newInstance() as Route
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        Router.getInstance().loadRoutes(tables)
    }

    fun initModuleData(application: Application) {
    }

    /**
     * Runs only in the process named after the app package. The component cache is cleared only
     * once the factory reports it is initialized.
     */
    override fun onLowMemory() {
        LogUtil.debug("MemoryTest", "app onLowMemory")
        super.onLowMemory()
        if (ProcessUtils.getProcessName(this) == "instagramstory.maker.playvo") {
            Glide.get(this).clearMemory()
            val viewMachine = ComponentFactory.Companion
            if (viewMachine.getInstance().isInitialized()) {
                viewMachine.getInstance().getCacheManager().clearMemoryCache()
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        LogUtil.debug("MemoryTest", "app onTrimMemory level: $level")
        super.onTrimMemory(level)
        if (ProcessUtils.getProcessName(this) == "instagramstory.maker.playvo") {
            // Glide chooses how much to trim from the level, while the component cache below is
            // cleared completely at every level.
            Glide.get(this).trimMemory(level)
            val viewMachine = ComponentFactory.Companion
            if (viewMachine.getInstance().isInitialized()) {
                viewMachine.getInstance().getCacheManager().clearMemoryCache()
            }
        }

    }
}
