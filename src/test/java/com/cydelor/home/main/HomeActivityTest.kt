package com.cydelor.home.main

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import ads.AdManager
import androidx.viewpager2.widget.ViewPager2
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.home.R
import com.cydelor.home.detail.DetailVerticalAct
import com.cydelor.home.main.adapter.GroupPagerAdapter
import com.cydelor.storagesdk.StorageSdk
import com.google.android.material.tabs.TabLayout
import deeplink.DeepLinkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import router.Router
import server.StubServer

/** The older template feed, started directly: its tabs come from the server's groups. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        HostConfig.setHost(server.url)
        DoubleClickUtils.clickIntervalMs = 0
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
        DeepLinkManager.getInstance().handleTrafficSource(null)
        // A fresh start has no recent templates; other tests in this JVM may have opened some.
        TemplateManager.recentResIds().clear()
        // The feed loads only on a network with internet access.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun stop() {
        // A template tap starts loading the detail's interstitial; other tests expect none loaded.
        AdManager.release("13")
        TemplateManager.clear()
        server.stop()
    }

    /** Also moves the clock, so the feed's fades and posted steps run. */
    private fun idle(times: Int = 40) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(25)
    }

    private fun tabNames(home: HomeActivity): List<String> {
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** Idles until the server's groups are in the tabs (a slow machine needs more than a second). */
    private fun openFeed(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 20_000
        do idle(4) while (!tabNames(home).contains("Portrait") && System.currentTimeMillis() < end)
        idle(10)
        return home
    }

    private fun firstClickable(v: View): View? {
        if (v.hasOnClickListeners()) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) firstClickable(v.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun theFeedLoadsTheServersGroupsIntoItsTabs() {
        val home = openFeed()
        assertTrue(tabNames(home).toString(), tabNames(home).containsAll(listOf("Trending", "Portrait")))
        val pager = home.findViewById<ViewPager2>(R.id.view_pager).adapter as GroupPagerAdapter
        assertEquals(tabNames(home).size, pager.itemCount)
    }

    @Test
    fun aTemplateTapOpensTheDetail() {
        val home = openFeed()
        val trending = tabNames(home).indexOf("Trending")
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(trending)!!.select()
        idle(20)

        val pager = home.findViewById<ViewPager2>(R.id.view_pager).adapter as GroupPagerAdapter
        val list = pager.findRecyclerView(trending)
        assertNotNull("the Trending page is shown", list)
        val item = list!!.findViewHolderForAdapterPosition(1)?.itemView
        assertNotNull("its second template is shown", item)
        firstClickable(item!!)!!.performClick()
        idle(10)

        val next = shadowOf(app).nextStartedActivity
        assertNotNull("the tap opens a page", next)
        assertEquals(Router.getInstance().findTarget("/home/detail")?.name, next.component?.className)
        assertEquals(listOf(101, 102, 103), TemplateManager.getTemplateList()!!.map { it.resId })
        assertEquals("the detail starts at the tapped template", 1, TemplateManager.getPosition())

        // The detail fits in the feed's pager height, so it builds its pager on the tapped template.
        val detail = Robolectric.buildActivity(DetailVerticalAct::class.java, next).setup().get()
        idle(10)
        val detailPager = detail.findViewById<ViewPager2>(R.id.vp_container)
        assertNotNull("the detail shows its templates", detailPager.adapter)
        assertEquals(1, detailPager.currentItem)
    }
}
