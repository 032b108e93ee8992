/*
 * Drives the home screen under Robolectric against a local StubServer. Each test opens
 * AiPhotoHomeActivity and waits for the server's template groups to render. It then taps views or
 * calls the template fragment, and checks the started intent and TemplateManager's list and
 * position. The helpers walk the view tree depth first and keep only VISIBLE views, so text on a
 * hidden tab or page drops out. start() resets state that outlives a test in the same JVM (queued
 * activity starts, ad display state, click interval), and stop() clears TemplateManager and stops
 * the server.
 */
package com.cydelor.home.main

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.home.R
import com.cydelor.home.main.fragment.AiPhotoTemplatesFragment
import com.cydelor.home.main.view.PromptDialog
import com.cydelor.storagesdk.StorageSdk
import deeplink.DeepLinkManager
import adshow.AdShowMonitor
import com.cydelor.plutussdk.Plutus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.Router
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and start() and
     * stop() pair up on it.
     */
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        // Sends the app's requests to this server, whose answers supply the group and template
        // names the tests look for.
        HostConfig.setHost(server.url)
        // A zero interval lets taps that come milliseconds apart in these tests all be handled.
        DoubleClickUtils.clickIntervalMs = 0
        // nextStartedActivity pops one queued intent per call, so emptying the queue here means
        // every later read sees only starts caused by the test.
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
        // What the app's start hands on to home: no traffic source, so no deep link.
        DeepLinkManager.getInstance().handleTrafficSource(null)
        // The loop repeats onAdShowing(false) for as long as isShowing() stays true, so the tap
        // tests begin with no ad reported on screen.
        while (AdShowMonitor.isShowing()) AdShowMonitor.onAdShowing(false) // left by other classes' ads
    }

    @After
    fun stop() {
        // TemplateManager is process-wide, so the list and position a tap stores are cleared
        // before the next test asserts on them.
        TemplateManager.clear()
        server.stop()
    }

    /**
     * Each round runs every task due on the main looper, then sleeps so background work can post
     * more; the default 40 rounds sleep 40 × 25 ms = 1 s in total.
     */
    private fun idle(times: Int = 40) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    /**
     * Collects the text of visible TextViews depth first into out; a view that is INVISIBLE or
     * GONE hides its whole subtree, so content on a tab that is not shown is absent.
     */
    private fun visibleTexts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.visibility == View.VISIBLE) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) visibleTexts(v.getChildAt(i), out)
        }
        return out
    }

    /**
     * Returns the first visible TextView whose text equals text exactly, searching depth first;
     * hidden subtrees are skipped, and null means no match.
     */
    private fun findText(v: View, text: String): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the list item that shows [text]: the nearest ancestor that takes clicks. */
    private fun tapItemShowing(root: View, text: String) {
        var v: View? = findText(root, text)
        assertNotNull("\"$text\" is on screen", v)
        // Climbs from the TextView through its parents. The decor view's parent is not a View, so
        // the cast yields null and the second assert fails when nothing up the chain has a click
        // listener.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        assertNotNull("\"$text\" sits in a tappable item", v)
        v!!.performClick()
        idle(10)
    }

    /** Idles until the server's groups are on screen (a slow machine needs more than a second). */
    private fun openHome(): AiPhotoHomeActivity {
        // A fresh start has no recent templates; other tests in this JVM may have opened some.
        TemplateManager.recentResIds().clear()
        // setup() takes the activity through create, start and resume; the server's groups appear
        // only once the looper is run below.
        val home = Robolectric.buildActivity(AiPhotoHomeActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 20_000
        // Polls with about 100 ms of sleep per step until "Night City" shows or 20 s pass; a
        // timeout does not fail here, the caller's asserts do.
        do idle(4) while (!visibleTexts(home.window.decorView).contains("Night City") && System.currentTimeMillis() < end)
        idle(4)
        return home
    }

    private fun showTools(home: AiPhotoHomeActivity) {
        home.findViewById<View>(R.id.flAiTools).performClick()
        idle()
    }

    @Test
    fun homeShowsBothTabsWithTheServersGroupsAndTools() {
        val home = openHome()
        val art = visibleTexts(home.window.decorView)
        // The tab names and the server's group names must all be visible at once; the message
        // prints the whole list on failure.
        assertTrue(art.toString(), art.containsAll(listOf("Trending", "Portrait", "Sunny Day", "Night City")))
        // The top bar's buttons name themselves.
        assertEquals("Pro", home.findViewById<View>(R.id.ivPro).contentDescription.toString())
        assertEquals("Settings", home.findViewById<View>(R.id.ivSetting).contentDescription.toString())

        showTools(home)
        val tools = visibleTexts(home.window.decorView)
        assertTrue(tools.toString(), tools.containsAll(listOf("Custom AI Video", "AI Enhance")))
        // With the tools tab showing, the template groups are no longer visible, so their names
        // drop out of visibleTexts.
        assertFalse(tools.contains("Sunny Day"))
    }

    @Test
    fun aTemplateTapOpensTheDetail() {
        val home = openHome()
        tapItemShowing(home.window.decorView, "Night City")

        val next = shadowOf(app).nextStartedActivity
        assertNotNull("the tap opens a page", next)
        // The expected class comes from the Router's table for "/home/detail", not from a class
        // literal.
        assertEquals(Router.getInstance().findTarget("/home/detail")?.name, next.component?.className)
        // The tap stores the whole group, resIds 101, 102 and 103; position 1 then points at 102,
        // the tapped "Night City".
        assertEquals(listOf(101, 102, 103), TemplateManager.getTemplateList()!!.map { it.resId })
        assertEquals("the detail starts at the tapped template", 1, TemplateManager.getPosition())
    }

    @Test
    fun aToolTapOpensTheToolsRoute() {
        val home = openHome()
        showTools(home)
        tapItemShowing(home.window.decorView, "AI Enhance")
        // With a scene-13 ad loaded (by an earlier test) the ad shows first; the page opens when it closes.
        if (AdShowMonitor.isShowing()) {
            Plutus.getInstance().getScene("13").close()
            idle(10)
        }

        val next = shadowOf(app).nextStartedActivity
        assertNotNull("the tool opens a page", next)
        assertEquals(Router.getInstance().findTarget("/home/detail")?.name, next.component?.className)
        assertEquals("from_ai_tool", next.getStringExtra("key_mv_from"))
        // The tool's entry is read at the stored position; its groupName has an underscore where
        // the label on screen has a space.
        assertEquals("AI_Enhance", TemplateManager.getTemplateList()!![TemplateManager.getPosition()].groupName)
    }

    @Test
    fun theGroupPageListsOneGroup() {
        val home = openHome()
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<AiPhotoTemplatesFragment>().single()
        // Takes the group object the fragment holds, so the expected names below come from the
        // same data the page renders.
        val portrait = fragment.getCurrentTemplateGroupsOf().first { it.groupName == "Portrait" }
        // Called directly rather than through a tap; the started intent is then read from the
        // application's queue.
        fragment.openSecondaryPageOf(portrait)

        val next = shadowOf(app).nextStartedActivity
        assertEquals(Router.getInstance().findTarget("/home/main/secondary")?.name, next.component?.className)
        val group = next.getParcelableExtra<TemplateGroup>("resource")
        assertEquals("Portrait", group?.groupName)

        // The secondary page is built from the exact intent the home started, so it receives the
        // "resource" group parcel.
        val page = Robolectric.buildActivity(AiPhotoTemplatesActivity::class.java, next).setup().get()
        idle()
        val texts = visibleTexts(page.window.decorView)
        assertTrue(texts.toString(), texts.contains("Portrait"))
        // Each resShowName holds names per language, and the English one follows "en":, so
        // {"en":"Name"} gives Name. Without that key, substringAfter returns the whole string and
        // the check looks for it as is.
        val names = portrait.resourceList!!.map { it.resShowName!!.substringAfter("\"en\":\"").substringBefore("\"") }
        assertTrue("$texts has $names", texts.containsAll(names))
        assertFalse(texts.contains("Sunny Day"))
    }

    @Test
    fun backOnHomeAsksBeforeQuitting() {
        val home = openHome()
        home.onBackPressed()
        idle(5)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PromptDialog && dialog.isShowing)
        assertFalse("home stays until the answer", home.isFinishing)

        // Cancel closes the prompt and keeps home; the next prompt is read again through
        // getLatestDialog.
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        idle(5)
        assertFalse(home.isFinishing)

        home.onBackPressed()
        idle(5)
        // The first answer loaded the dialog's ad again, so the second dialog shows it.
        val again = ShadowDialog.getLatestDialog()
        // container holds the dialog's ad view, and a child count above zero means the ad was
        // added.
        assertTrue("the dialog's ad", again.findViewById<ViewGroup>(R.id.container).childCount > 0)
        again.findViewById<View>(R.id.btnConfirm).performClick()
        idle(5)
        assertTrue("confirming quits", home.isFinishing)
    }
}
