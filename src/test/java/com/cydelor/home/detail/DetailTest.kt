/*
 * Opens the template detail on a list handed through TemplateManager and checks that its pager
 * shows and titles the templates. It also checks that the use button hands on to the editor or the
 * subscribe route, depending on the template's price type, the user's VIP flag and the day's free
 * use. Images are fetched from a StubServer whose URL becomes the app's host. The two target
 * routes are registered to empty activities so that a started intent can be checked by class name.
 * Each test opens the activity through open(), and comeBack() replays a pause and resume on the
 * same controller.
 */
package com.cydelor.home.detail

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.cydelor.base.AppSettings2
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.base.net.HostConfig
import com.cydelor.home.R
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.Router
import server.StubServer

/** Editor and subscribe pages stand in for the screens the detail hands on to: the test checks the hand-on. */
class GalleryStandIn : ComponentActivity()
class SubscribeStandIn : ComponentActivity()

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started before and stopped after each test; the templates' image URLs point at it.
     */
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        HostConfig.setHost(server.url)
        AppSettings2.setFirstDetailEnter(false)
        Router.register("/gallery/gallery", GalleryStandIn::class.java)
        Router.register("/other/subscribe", SubscribeStandIn::class.java)
        // No minimum gap between clicks, so the repeated presses within one test are not dropped.
        DoubleClickUtils.clickIntervalMs = 0
        // The use button needs a network with internet access.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Attaches the internet capability to the currently active network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun stop() {
        // The list handed to TemplateManager outlives the activity, so it is cleared for the next
        // test.
        TemplateManager.clear()
        server.stop()
    }

    /**
     * Builds a template whose display name is a JSON map from language code to name, so the title
     * reads the English entry; priceType 0 gives price 0, and any other value gives 99.
     */
    private fun template(id: Int, name: String, priceType: Int) = TemplateItem(
        id = id, resId = id, resShowName = "{\"en\":\"$name\"}",
        previewUrl = "${server.url}/files/thumb1.png", iconUrl = "${server.url}/files/thumb1.png",
        price = if (priceType == 0) 0 else 99, priceType = priceType, category = 1, groupName = "Trending",
        extraObject = TemplateExtra("9:16", "$id", 1, null, 1, null, null, null, null, null,
            null, null, null, null, null, null, null, false, null, null, null)
    )

    /**
     * Each round runs the main looper's pending work and then sleeps 20 ms, so work on other
     * threads, such as image loads from the server, can post back before the next round.
     */
    private fun idle(times: Int = 10) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /**
     * The list and the starting position must be set before the activity is built, because the
     * detail reads them from TemplateManager while it is created; the controller is kept for
     * comeBack().
     */
    private fun open(list: List<TemplateItem>, position: Int): DetailVerticalAct {
        TemplateManager.setTemplateList(ArrayList(list), position)
        controller = Robolectric.buildActivity(DetailVerticalAct::class.java).setup()
        idle()
        return controller!!.get()
    }

    private var controller: org.robolectric.android.controller.ActivityController<DetailVerticalAct>? = null

    /** Back on the detail after the editor or subscribe page: the open lock is released on resume. */
    private fun comeBack() {
        controller!!.pause().resume()
        idle()
    }

    /**
     * Templates 101 and 201 are free (priceType 0) and 102 is a VIP template (priceType 1); a
     * fresh list is built on each read.
     */
    private val trio get() = listOf(template(101, "Sunny Day", 0), template(102, "Night City", 1), template(201, "Classic", 0))

    @Test
    fun theDetailPagesThroughTheTemplatesItWasHanded() {
        val act = open(trio, 1)
        val pager = act.findViewById<ViewPager2>(R.id.vp_container)
        val title = act.findViewById<TextView>(R.id.tv_title)
        assertEquals(3, pager.adapter?.itemCount)
        assertEquals(1, pager.currentItem)
        // Position 1 is template 102, titled from its English name.
        assertEquals("Night City", title.text.toString())

        pager.setCurrentItem(2, false)
        idle()
        assertEquals("Classic", title.text.toString())
        pager.setCurrentItem(0, false)
        idle()
        assertEquals("Sunny Day", title.text.toString())
    }

    @Test
    fun aFreeTemplateOpensItsEditorRoute() {
        assertFalse(AppSettings2.isVip(false))
        walk.AppWalk.newProcessAds()
        val act = open(trio, 0)
        act.findViewById<android.view.View>(R.id.v_btn_bg).performClick()
        idle()
        // Not VIP: the preloaded interstitial shows first; the editor opens once it is closed.
        adplaceholder.AdPlaceholder.closeShowing()
        idle()
        val started = shadowOf(act).nextStartedActivity
        assertNotNull(started)
        assertEquals(GalleryStandIn::class.java.name, started.component?.className)
        // The editor receives the chosen template as a parcelable extra.
        assertEquals(101, started.getParcelableExtra<TemplateItem>("key_gallery_template")?.resId)
    }

    @Test
    fun aVipTemplateUsesTheDailyFreeTimeThenGoesToSubscribe() {
        assertFalse(AppSettings2.isVip(false))
        val act = open(trio, 1)
        val button = act.findViewById<android.view.View>(R.id.v_btn_bg)

        // The day's free use of a VIP template opens the editor.
        button.performClick()
        idle()
        val first = shadowOf(act).nextStartedActivity
        assertEquals(GalleryStandIn::class.java.name, first.component?.className)
        assertEquals(102, first.getParcelableExtra<TemplateItem>("key_gallery_template")?.resId)

        // With the free time used, the same button hands on to the subscribe page.
        comeBack()
        button.performClick()
        idle()
        val second = shadowOf(act).nextStartedActivity
        assertEquals(SubscribeStandIn::class.java.name, second.component?.className)
        assertEquals("secpage_vip_template", second.getStringExtra("open_from"))
    }

    @Test
    fun aVipUserOpensAVipTemplateWithoutAds() {
        // The flag is reset in finally because the other tests assert a non-VIP user.
        AppSettings2.setVip(true)
        try {
            val act = open(trio, 1)
            // Three presses in a row, each reaching the editor, show that a VIP user is not held
            // to the single daily free use.
            repeat(3) {
                act.findViewById<android.view.View>(R.id.v_btn_bg).performClick()
                idle()
                val started = shadowOf(act).nextStartedActivity
                assertEquals(GalleryStandIn::class.java.name, started.component?.className)
                comeBack()
            }
        } finally {
            AppSettings2.setVip(false)
        }
    }
}
