package com.cydelor.home.main

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        HostConfig.setHost(server.url)
        DoubleClickUtils.clickIntervalMs = 0
        while (shadowOf(app).nextStartedActivity != null) { }
        // What the app's start hands on: no traffic source, so no deep link.
        deeplink.DeepLinkManager.getInstance().handleTrafficSource(null)
    }

    @After
    fun stop() = server.stop()

    private fun idle(times: Int = 20) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.visibility == View.VISIBLE) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        }
        return out
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val home = Robolectric.buildActivity(AiPhotoHomeActivity::class.java).setup().get()
        idle(60)
        println("TEXTS0 " + texts(home.window.decorView))
        println("FRAGS " + home.supportFragmentManager.fragments + " pagerH=" + home.findViewById<View>(com.cydelor.home.R.id.pager).height)
        home.findViewById<View>(com.cydelor.home.R.id.flAiTools).performClick()
        idle(60)
        println("TEXTS1 " + texts(home.window.decorView))
        println("STARTED " + shadowOf(app).nextStartedActivity)
    }
}
