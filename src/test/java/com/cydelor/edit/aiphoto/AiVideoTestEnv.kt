package com.cydelor.edit.aiphoto

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.cydelor.base.AppSettings2
import com.cydelor.base.manager.VipManager
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.plutussdk.Plutus
import com.cydelor.storagesdk.StorageSdk
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

/**
 * The start the video-from-photos tests share: the app's holders, the server stand-in, not a
 * subscriber, no guide, the ad stand-in started afresh, the network up.
 */
internal object AiVideoTestEnv {
    fun start(app: Application, server: StubServer) {
        server.start()
        HostConfig.setHost(server.url)
        startApp(app)
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The start without the server: the AI tool video test needs none. */
    fun startApp(app: Application) {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        DoubleClickUtils.clickIntervalMs = 0
        VipManager.setVip(false)
        AppSettings2.setVip(false)
        AppSettings2.setShowEffectGuide(false)
        walk.AppWalk.newProcessAds()
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
    }

    fun stop(server: StubServer) {
        VipManager.setVip(false)
        AppSettings2.setVip(false)
        server.stop()
        // The ad scenes live in the ad SDK's singleton: an ad this test loaded (the shadow ad that
        // came after the rewarded ad was closed) must not be shown in the next test class.
        (Plutus::class.java.getDeclaredField("scenes").apply { isAccessible = true }.get(Plutus.getInstance()) as MutableMap<*, *>).clear()
    }

    /** Closes the ads on the way (the rewarded ad, then the app's own ad dialog) until a screen starts. */
    fun nextScreen(app: Application): Intent {
        var next: Intent? = null
        waitFor("the next screen") {
            walk.AppWalk.closeAds()
            next = shadowOf(app).nextStartedActivity
            next != null
        }
        return next!!
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what (toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}, " +
                "dialog: ${ShadowDialog.getLatestDialog()?.javaClass?.simpleName})", System.currentTimeMillis() < end)
            idle(1)
        }
    }

    fun idle(times: Int = 10) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
