/*
 * Exercises the settings flows under Robolectric: the Compose settings list, the web page,
 * feedback sending and the subscription page, with a StubServer recording requests. Compose
 * screens are launched through ActivityScenario and read with an empty Compose rule. View-based
 * pages are built with Robolectric.buildActivity and inspected through their view tree. Before a
 * started screen is checked, the application's queue of started intents is drained, so the last
 * intent drained is the one the tap caused. start() and stop() both reset VIP and the test
 * purchase, so the purchase made in the subscription test cannot carry over.
 */
package com.cydelor.other

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.library.common.billinglib.Billing
import com.cydelor.base.AppSettings
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.manager.VipManager
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.home.main.AiPhotoHomeActivity
import com.cydelor.other.setting.SettingComposeActivity
import com.cydelor.other.setting.SettingWebActivity
import com.cydelor.other.setting.feedback.FeedbackActivity
import com.cydelor.other.subscribe.VibeSubscribeActivity
import com.cydelor.storagesdk.StorageSdk
import deeplink.DeepLinkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.IdRes
import router.Router
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * An empty rule launches no activity; it finds the Compose content of whatever activity
     * ActivityScenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        HostConfig.setHost(server.url)
        DoubleClickUtils.clickIntervalMs = 0
        // VIP off and no test purchase, so the subscription test's first buy ends unpaid.
        VipManager.setVip(false)
        Billing.getInstance().setTestPurchase(null)
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
        DeepLinkManager.getInstance().handleTrafficSource(null)
        // Rating and sending feedback need a network with internet access.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Attaches the INTERNET capability to cm.activeNetwork, the network a check through
        // getNetworkCapabilities(activeNetwork) reads.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun stop() {
        // Resetting again after each test keeps a VIP state set by the purchase test away from
        // later tests in the same JVM.
        VipManager.setVip(false)
        Billing.getInstance().setTestPurchase(null)
        server.stop()
    }

    /**
     * 20 rounds of main-looper idling with 20 ms sleeps each, about 400 ms of waiting by default.
     */
    private fun idle(times: Int = 20) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /**
     * Depth-first texts of visible TextViews; a non-VISIBLE view drops its whole subtree.
     */
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.visibility == View.VISIBLE) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        }
        return out
    }

    /**
     * Unlike texts(), this ignores visibility: it returns the first TextView anywhere in the tree
     * whose text is exactly this, or null.
     */
    private fun findText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Pops every queued started intent in start order, and ?: break ends the loop at the first
     * null. An empty queue gives an empty list, on which last() throws.
     */
    private fun drainStarted(): List<Intent> {
        val out = ArrayList<Intent>()
        while (true) out.add(shadowOf(app).nextStartedActivity ?: break)
        return out
    }

    private fun openSettings(): ActivityScenario<SettingComposeActivity> {
        // launch() returns once the activity is resumed, and waitForIdle then lets composition
        // finish before any row is queried.
        val scenario = ActivityScenario.launch(SettingComposeActivity::class.java)
        compose.waitForIdle()
        idle()
        // Drops anything started while the page opened, so a test's drainStarted().last() is the
        // intent its own tap produced.
        drainStarted()
        return scenario
    }

    private fun tapRow(text: String) {
        // performScrollTo brings a row below the visible part of the list into view;
        // onNodeWithText fails when no node, or more than one node, carries the text.
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
        idle(5)
    }

    @Test
    fun settingsOpensFromTheHomeTopBar() {
        // Home is built directly and its own starts are drained, so the settings intent is the
        // only one left after the tap.
        val home = Robolectric.buildActivity(AiPhotoHomeActivity::class.java).setup().get()
        idle()
        drainStarted()
        home.findViewById<View>(com.cydelor.home.R.id.ivSetting).performClick()
        idle(5)
        // lastOrNull turns an empty queue into a readable assert failure rather than an exception.
        val next = drainStarted().lastOrNull()
        assertNotNull("the settings button opens a page", next)
        assertEquals(Router.getInstance().findTarget("/other/setting")?.name, next!!.component?.className)
        // Checks both the router mapping for "/other/setting" and the concrete class, so a route
        // that points elsewhere fails here.
        assertEquals(SettingComposeActivity::class.java.name, next.component?.className)
    }

    @Test
    fun languageChoiceRestartsTheSettingsInThatLanguage() {
        openSettings()
        tapRow("Language")
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("the language list shows", dialog)
        // The language list is searched in the dialog's own window, and Español must match
        // exactly, accent included.
        val spanish = findText(dialog.window!!.decorView, "Español")
        assertNotNull("Español is offered", spanish)
        spanish!!.performClick()
        idle(5)

        // The choice is stored through CountryCodeManager as the code "es".
        assertEquals("es", CountryCodeManager.getInstance(app)!!.getCountryCode())
        val restart = drainStarted().last()
        assertEquals(SettingComposeActivity::class.java.name, restart.component?.className)
        // The restart intent must carry setLanguage = true; false is the default when the extra is
        // missing, so a missing extra fails the check.
        assertTrue(restart.getBooleanExtra("setLanguage", false))

        // The restarted page shows the chosen language.
        ActivityScenario.launch<SettingComposeActivity>(restart)
        compose.waitForIdle()
        idle()
        // onAllNodes does not fail on zero matches, so the emptiness check is what asserts that
        // the name is shown.
        compose.onAllNodes(androidx.compose.ui.test.hasText("Español")).fetchSemanticsNodes().let {
            assertTrue("the restarted page names the chosen language", it.isNotEmpty())
        }
    }

    @Test
    fun shareAndRateStartTheirIntents() {
        openSettings()
        tapRow("Share")
        // The share row wraps its ACTION_SEND in a chooser, and the inner intent travels as
        // EXTRA_INTENT.
        val share = drainStarted().last()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val inner = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, inner.action)
        // The shared text must carry the store's details path for the app.
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details"))

        tapRow("Rate Us")
        // Rate Us first asks through an AlertDialog, and its positive button starts the view
        // intent.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(5)
        val rate = drainStarted().last()
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The rating link is built from app.packageName, so it follows the package of the build
        // under test.
        assertEquals("market://details?id=${app.packageName}", rate.dataString)
    }

    @Test
    fun privacyAndTermsOpenTheWebPage() {
        openSettings()
        tapRow("Privacy Policy")
        val privacy = drainStarted().last()
        assertEquals(SettingWebActivity::class.java.name, privacy.component?.className)
        // Both rows open SettingWebActivity with the address in the "http" extra; the test tells
        // them apart by a word in the address.
        assertTrue(privacy.getStringExtra("http")!!.contains("policy"))

        tapRow("Terms of Service")
        val terms = drainStarted().last()
        assertEquals(SettingWebActivity::class.java.name, terms.component?.className)
        assertTrue(terms.getStringExtra("http")!!.contains("service"))

        val web = Robolectric.buildActivity(SettingWebActivity::class.java, terms).setup().get()
        // The WebView shadow records the last loadUrl call, so this shows the page loads exactly
        // the address it was given.
        assertEquals(terms.getStringExtra("http"), shadowOf(web.webView).lastLoadedUrl)
    }

    @Test
    fun theUserIdCopies() {
        // Set before the page opens, so the first composition already shows this id.
        AppSettings.getInstance().setUserId("user-42")
        openSettings()
        compose.onNodeWithText("user-42").assertExists()
        // The copy control is found by its content description, not by its text.
        compose.onNodeWithContentDescription("User ID").performScrollTo().performClick()
        compose.waitForIdle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip's first item holds the id as plain text.
        assertEquals("user-42", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theVersionRowShowsTheAppVersion() {
        openSettings()
        compose.onNodeWithText("Version 1.0").performScrollTo().assertExists()
    }

    /**
     * Every request the server recorded to the feedback submit path, whatever its method.
     */
    private fun feedbackCalls() = server.requests.filter { it.path == "common/feedback/submit" }

    @Test
    fun feedbackWithAnEmptyTextIsRefused() {
        // Only the email is filled; the content box stays empty.
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        page.findViewById<EditText>(IdRes.emailInput).setText("me@mail.example")
        page.findViewById<View>(IdRes.submitButton).performClick()
        idle(5)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("the page asks for the missing text", dialog)
        assertTrue(dialog.isShowing)
        assertEquals(
            page.getString(res.StringRes.invalidEmailMessage),
            dialog.findViewById<TextView>(IdRes.confirmDialogMessage).text.toString()
        )
        // Gives a request started in the background time to reach the server before the check that
        // none arrived.
        Thread.sleep(300)
        assertTrue("nothing is sent", feedbackCalls().isEmpty())
    }

    @Test
    fun feedbackWithTextIsSent() {
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        page.findViewById<EditText>(IdRes.contentInput).setText("The video export stops at 50%")
        page.findViewById<EditText>(IdRes.emailInput).setText("me@mail.example")
        assertTrue(page.findViewById<View>(IdRes.submitButton).isEnabled)
        page.findViewById<View>(IdRes.submitButton).performClick()

        var waited = 0
        // Polls for up to 5000 ms counted in 50 ms steps. Each step also idles the looper once
        // with a 20 ms sleep, so the real wait can reach about 100 × 70 ms = 7 s.
        while (feedbackCalls().isEmpty() && waited < 5000) { Thread.sleep(50); waited += 50; idle(1) }
        // single() fails on zero calls and on more than one, so one tap must send exactly one
        // request.
        val call = feedbackCalls().single()
        assertEquals("POST", call.method)
        assertTrue(call.body, call.body.contains("The video export stops at 50%"))
        assertTrue(call.body, call.body.contains("me@mail.example"))
        // The body is checked as raw text, so the version must appear with exactly this JSON
        // spacing.
        assertTrue(call.body, call.body.contains("\"appVersion\":\"1.0\""))
    }

    @Test
    fun subscribePageShowsPlansAndOnlyARealPurchaseMakesVip() {
        // Opened with open_from = "setting", as it is from the settings page.
        val controller = Robolectric.buildActivity(VibeSubscribeActivity::class.java,
            Intent(app, VibeSubscribeActivity::class.java).putExtra("open_from", "setting")).setup()
        val page = controller.get()
        idle(5)
        val shown = texts(page.window.decorView)
        // Each plan's text must hold both its product id and its price.
        assertTrue(shown.toString(), shown.any { it.contains("premium_weekly") && it.contains("$4.99") })
        assertTrue(shown.toString(), shown.any { it.contains("premium_yearly") && it.contains("$29.99") })

        // The stand-in store answers unpaid: no VIP, the page stays.
        page.findViewById<View>(resources.R.id.other_subscribe_buy).performClick()
        idle(5)
        assertFalse(VipManager.isVip(false))
        assertFalse(page.isFinishing)

        // The test's own purchase goes through: VIP, and the page closes.
        Billing.getInstance().setTestPurchase("premium_yearly")
        page.findViewById<View>(resources.R.id.other_subscribe_buy).performClick()
        idle(5)
        assertTrue(VipManager.isVip(false))
        assertTrue(page.isFinishing)
    }
}
