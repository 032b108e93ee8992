package walk

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.FakeAudioProvider
import com.cydelor.home.SplashActivity
import com.lanbetec.FakeMediaProvider
import navigation.NavigationIntentBuilder
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import server.StubServer
import java.io.File

/**
 * A user's way through the app from the launcher, on a host that does what a device does: the
 * server stand-in is the app's host, the network is online, storage has room, device photos come
 * from the MediaStore,
 * each next screen is built from the intent the app started and the screen it covers is paused and
 * stopped; a screen that finishes hands its result back to the one below.
 */
class AppWalk(val server: StubServer = StubServer()) {
    val app: Application = ApplicationProvider.getApplicationContext()
    private val screens = ArrayList<Pair<ActivityController<out Activity>, Intent>>()
    val activity: Activity get() = screens.last().first.get()

    init {
        FakeMediaProvider.rows.clear()
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /** A returning user (language and guide done) starts the app from the launcher and reaches home. */
    fun startToHome(): Activity {
        startHost()
        AppSettings2.setChooseLanguageFirstDone()
        AppSettings2.setSpFirstEnterApp(false)
        AppSettings2.setShowSplashGuide(false)
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        screens.add(Robolectric.buildActivity(SplashActivity::class.java, launcher).setup() to launcher)
        next() // the splash loading screen
        return next { it.contains("home") } // home
    }

    /** The app's process starts on a device whose host is the server stand-in. */
    fun startHost() {
        // Recent templates are kept in memory only, so a new process has none (the JVM keeps them).
        com.cydelor.base.manager.TemplateManager.recentResIds().clear()
        server.start()
        HostConfig.setHost(server.url)
        deviceHost(app)
        DoubleClickUtils.clickIntervalMs = 0
    }

    /** A caller opens [path] (with the [extras] it puts on the way): the screen is built from the intent the router starts. */
    fun open(path: String, extras: NavigationIntentBuilder.() -> Unit = {}): Activity {
        while (shadowOf(app).nextStartedActivity != null) { /* drop what was queued before */ }
        ArouterHelper.getInstance().build(path).apply(extras).navigation(app)
        return next()
    }

    fun stop() {
        screens.asReversed().forEach { (c, _) -> runCatching { c.pause().stop().destroy() } }
        screens.clear()
        while (adplaceholder.AdPlaceholder.closeShowing()) idle(1)
        com.cydelor.plutussdk.Plutus.getInstance().reset()
        com.cydelor.base.manager.TemplateManager.clear()
        server.stop()
    }

    /** A photo on the device; with [face], one the face-detect stand-in finds a face in. */
    fun devicePhoto(id: Int, face: Boolean = true): File = FakeMediaProvider.photo(app, id, face = face)

    /** A song on the device; the MediaStore answers for music from then on (the photos are picked by then). */
    fun deviceSong(title: String, path: String) {
        FakeAudioProvider.rows.clear()
        Robolectric.setupContentProvider(FakeAudioProvider::class.java, MediaStore.AUTHORITY)
        FakeAudioProvider.song(app, title, path)
    }

    companion object {
        /** Closes a showing ad (the network stand-in's, then the app's own ad dialog by its close button). */
        fun closeAds() {
            adplaceholder.AdPlaceholder.closeShowing()
            (ShadowDialog.getLatestDialog() as? kb.AdDialog)?.takeIf { it.isShowing }?.let { closeButton(it.window!!.decorView)?.performClick() }
        }

        private fun closeButton(view: View): View? = when {
            view is TextView && view.text == "×" -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { closeButton(view.getChildAt(it)) }
            else -> null
        }

        /**
         * The ads of a new process: the ad SDK starts empty (no scene still loading or showing for
         * an earlier test's application), the facade follows this application's activities, and no
         * ad of an earlier test counts as on screen (the JVM keeps their lists).
         */
        fun newProcessAds() {
            com.cydelor.plutussdk.Plutus.getInstance().reset()
            ads.AdManager::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(ads.AdManager, false)
            ads.AdManager.start()
            (adplaceholder.AdPlaceholder::class.java.getDeclaredField("showing").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
            while (adshow.AdShowMonitor.isShowing()) adshow.AdShowMonitor.onAdShowing(false)
            kb.AdDialog::class.java.getDeclaredField("showingCount").apply { isAccessible = true }.setInt(null, 0)
        }

        /**
         * What a device has and Robolectric lacks, as the app's process starts: a new process (the
         * JVM keeps the ad facade's, start-up library's and process lifecycle's state from the last
         * app), the manifest's providers created (androidx.startup attaches the process lifecycle),
         * the network online, the device's Android id, room in storage, the permissions a user grants.
         */
        fun deviceHost(app: Application) {
            newProcessAds()
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(ProcessLifecycleOwner.get(), value)
            }
            app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")?.close()
            val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f00d2a9c3b7e4")
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
            shadowOf(app).grantPermissions(
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            )
        }
    }

    fun idle(times: Int = 10) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(20)
    }

    fun waitFor(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting for $what on ${activity.javaClass.simpleName} (texts: ${texts()}, " +
                "toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}, " +
                "calls: ${server.requests.map { it.path }})", System.currentTimeMillis() < end)
            idle(1)
        }
    }

    /**
     * Waits for the screen the app starts (whose class name passes [accept]), closing the ads on
     * the way as a user does, builds it and covers the one below; the new screen.
     */
    fun next(accept: (String) -> Boolean = { true }): Activity {
        var started: Intent? = null
        waitFor("the next screen") {
            closeAds()
            var intent = shadowOf(app).nextStartedActivity
            while (intent != null && !accept(intent.component?.className.orEmpty())) intent = shadowOf(app).nextStartedActivity
            started = intent
            intent != null
        }
        val intent = started!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        screens.lastOrNull()?.first?.let { if (!it.get().isFinishing) it.pause().stop() }
        screens.add(Robolectric.buildActivity(cls, intent).setup() to intent)
        idle()
        return activity
    }

    /** Taps the gallery's tile [position] (the camera tile, where the gallery has one, comes first). */
    fun pickTile(position: Int) {
        val grid = activity.findViewById<RecyclerView>(gallery.R.id.gallery_media_grid)
        waitFor("the gallery's photos") { (grid.adapter?.itemCount ?: 0) > position }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The top screen has finished: the one below comes back and gets its result (when it asked for one). */
    fun back(): Activity {
        val (top, intent) = screens.removeAt(screens.size - 1)
        val result = shadowOf(top.get())
        val below = screens.last().first
        top.pause().stop().destroy()
        below.restart()
        runCatching { shadowOf(below.get()).receiveResult(intent, result.resultCode, result.resultIntent) }
        below.resume()
        idle()
        return activity
    }

    /** The user leaves the top screen for another app and comes back to it. */
    fun awayAndBack() {
        screens.last().first.pause().stop().restart().resume()
        idle()
    }

    fun find(root: View = activity.window.decorView, match: (View) -> Boolean): View? {
        if (root.visibility != View.VISIBLE) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    fun texts(root: View = activity.window.decorView): List<String> {
        val out = ArrayList<String>()
        find(root) { if (it is TextView) out.add(it.text.toString()); false }
        return out
    }

    /** Waits for [text] on the screen and taps the nearest view around it that takes taps. */
    fun tap(text: String, root: () -> View = { activity.window.decorView }) {
        waitFor("\"$text\"") { find(root()) { it is TextView && it.text.toString() == text } != null }
        var v: View? = find(root()) { it is TextView && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners() && !v.isClickable) v = v.parent as? View
        assertNotNull("\"$text\" sits in a tappable view", v)
        v!!.performClick()
        idle()
    }

    fun tapId(id: Int) {
        waitFor("view $id") { activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
        idle()
    }
}
