/*
 * Holds the driver the reference editors' tests share and the compose editor's tests. The driver
 * starts a StubServer and points HostConfig at it, marks the network connected, turns guides off,
 * registers the gallery route if absent and drains the starts queued while the app started. Its
 * helpers pick photos by tapping a slot by its label and answering the gallery request, find the
 * style cards in the horizontal row, and wait for the intent handed to the generation route. The
 * tests open the editor, wait for the server's two styles, and check how a style, the user's
 * photos, the prompt and the ratio reach the handed-on intent, and that generate stays disabled
 * without a photo or a prompt.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.net.HostConfig
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.edit.StringRes
import com.cydelor.storagesdk.StorageSdk
import com.lanbetec.GallerySingleActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import router.Router
import server.StubServer
import java.io.File
import java.io.FileOutputStream

/** What the reference editors share in their tests: the server, the photos, the gallery's answer. */
internal class RefEditorDriver(private val compose: ComposeTestRule) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One server per driver, started in start and stopped in stop.
     */
    val server = StubServer()
    /**
     * Labels are read from string resources on each access, so slots and the button are found by
     * the text the screen shows.
     */
    val mainSlot: String get() = app.getString(StringRes.placeholderTextFirst)
    val referenceSlot: String get() = app.getString(StringRes.placeholderTextOther)
    val generate: String get() = app.getString(StringRes.generate)

    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        // Started before its url is given to HostConfig, so the editors' requests go to it.
        server.start()
        HostConfig.setHost(server.url)
        // A connected network, as the editors check before they go on.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppSettings2.setNeedShowRefGuide(false)
        AppSettings2.setShowEffectGuide(false)
        // The gallery's route, as its table registers it.
        if (Router.getInstance().findTarget("/gallery/gallery") == null) {
            Router.getInstance().build("/gallery/gallery").target(GallerySingleActivity::class.java)
        }
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
    }

    fun stop() {
        AppSettings2.setVip(false)
        server.stop()
    }

    /**
     * One pass: runs the due main-looper tasks, waits for compose to settle, then sleeps 25 ms for
     * other threads.
     */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
        Thread.sleep(25)
    }

    /**
     * A 20-second wall-clock limit, with one idle pass between checks.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle()
        }
    }

    /**
     * A small 40 by 30 picture by default; the name gives each photo its own file, so several
     * picks do not overwrite one another.
     */
    fun photo(name: String, width: Int = 40, height: Int = 30): File {
        val file = File(app.cacheDir, "$name.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Only resId and the group name are set; the rest is left to the editor.
     */
    fun template(resId: Int) = TemplateItem(resId = resId).apply { groupName = "Ref Tools" }

    /** Taps the first slot that shows [label] and answers the gallery it opens with [file]. */
    fun <A : Activity> pick(scenario: ActivityScenario<A>, label: String, file: File) {
        // Index 0 is the first node that shows the label, and it throws when none does; the test
        // that picks the reference label twice relies on the second tap reaching another empty
        // slot.
        compose.onAllNodesWithText(label)[0].performScrollTo().performClick()
        idle()
        scenario.onActivity { activity -> answerGallery(activity, file) }
        idle()
    }

    /** Answers the gallery that [activity] has just opened with [file]. */
    fun answerGallery(activity: Activity, file: File) {
        // The click must have queued a start-for-result on this activity; the test fails if none
        // is queued or if it targets anything but GallerySingleActivity.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("the slot opens the gallery", request)
        assertEquals(GallerySingleActivity::class.java.name, request.intent.component!!.className)
        shadowOf(activity).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = file.path)),
        )
        // Draining here keeps handedOn's first read of this activity's queue from returning the
        // gallery.
        while (shadowOf(activity).nextStartedActivity != null) { /* the gallery, answered above */ }
    }

    /** Scrolls the screen to its end, where the styles and ratios stand clear of the generate bar. */
    fun scrollToEnd() {
        // Scrolls the one vertically scrolling node by 100000 px, far beyond its length, to reach
        // its end; onNode fails if several nodes scroll vertically.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 100_000f) }
        idle()
    }

    /** The style cards: the picture-only taps of the horizontal style row. */
    fun styleCards() = compose.onAllNodes(
        hasClickAction() and
            hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)) and
            SemanticsMatcher("has no text") { !it.config.contains(SemanticsProperties.Text) }
    )

    /**
     * open uses this count to wait until the server's styles are drawn.
     */
    fun styleCount() = styleCards().fetchSemanticsNodes().size

    /** The intent the editor hands on to the generation route. */
    fun <A : Activity> handedOn(scenario: ActivityScenario<A>): Intent {
        var next: Intent? = null
        waitFor("the hand-off to the generation route") {
            // The activity's queue is read first, then the app's; the start may land on either,
            // depending on which context made it.
            scenario.onActivity { next = shadowOf(it).nextStartedActivity ?: shadowOf(app).nextStartedActivity }
            next != null
        }
        // The class name is matched against the router's target, so an unregistered route fails
        // here.
        val target = Router.getInstance().findTarget("/gallery/facecombinetask")
        assertNotNull("the generation route is registered", target)
        assertEquals(target!!.name, next!!.component!!.className)
        return next!!
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class RefToImageTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val driver = RefEditorDriver(compose)

    @Before
    fun start() = driver.start()

    @After
    fun stop() = driver.stop()

    private fun open(): ActivityScenario<RefToImageEditComposeAct> {
        val scenario = ActivityScenario.launch<RefToImageEditComposeAct>(
            Intent(driver.app, RefToImageEditComposeAct::class.java).putExtra("key_mv_entry_info", driver.template(31))
        )
        // The styles come from the server's list (two styles).
        driver.waitFor("the server's styles") { driver.styleCount() == 2 }
        return scenario
    }

    @Test
    fun onePhotoAndAStyleGoOnWithTheStylePrompt() {
        // VIP is set before opening, so handedOn is awaited without closing the ad that the
        // non-VIP editor test has to close.
        AppSettings2.setVip(true)
        val scenario = open()
        driver.pick(scenario, driver.mainSlot, driver.photo("main"))
        // The first style: its prompt fills the prompt and its reference picture the second slot.
        driver.scrollToEnd()
        driver.styleCards()[0].performClick()
        // The wait ends when exactly one node shows the reference label, once the style's picture
        // has filled the second slot.
        driver.waitFor("the style's reference picture") { compose.onAllNodesWithText(driver.referenceSlot).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("sketch style").assertExists()
        driver.scrollToEnd()
        // Picks 1:1, read back as outputRatio.
        compose.onNodeWithText("1:1").performClick()
        compose.onNodeWithText(driver.generate).assertIsEnabled().performClick()

        val next = driver.handedOn(scenario)
        assertEquals("custom_aivideo", next.getStringExtra("face_fusion_from"))
        val params = JSONObject(next.getStringExtra("aigc_params")!!)
        assertEquals("sketch style", params.getString("prompts"))
        assertEquals("1:1", params.getString("outputRatio"))
        val paths = next.getStringArrayListExtra("intent_photo_path")!!
        // Two paths: the main photo and the style's reference picture.
        assertEquals(2, paths.size)
        assertTrue(paths.all { File(it).exists() })
        val item = next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!
        assertEquals(1800, item.categoryType)
        assertEquals("sketch style", item.prompt)
    }

    @Test
    fun threePhotosKeepTheirPicturesWhenTheStyleIsDeclined() {
        AppSettings2.setVip(true)
        val scenario = open()
        driver.pick(scenario, driver.mainSlot, driver.photo("main"))
        // Two picks by the reference label fill two reference slots, three photos in all.
        driver.pick(scenario, driver.referenceSlot, driver.photo("ref1"))
        driver.pick(scenario, driver.referenceSlot, driver.photo("ref2"))
        // A style over the user's own reference photos asks first; declined, the photos stay.
        driver.scrollToEnd()
        // The second style, over reference photos the user added, asks before it changes them.
        driver.styleCards()[1].performClick()
        driver.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.cydelor.base.dialog.ConfirmDialog
        assertTrue(dialog.isShowing)
        // The user taps the button that reads "Cancel".
        var cancel: android.view.View = listOf(com.cydelor.base.R.id.tv_primary, com.cydelor.base.R.id.tv_secondary)
            .map { dialog.findViewById<android.widget.TextView>(it) }.single { it.text.toString() == "Cancel" }
        // The TextView may not hold the listener itself, so the walk climbs to the nearest
        // ancestor that does; a parent that is not a View would throw here.
        while (!cancel.hasOnClickListeners()) cancel = cancel.parent as android.view.View
        cancel.performClick()
        driver.idle()
        assertFalse(dialog.isShowing)
        // Typed after the decline, so the handed-on prompt is the user's text and not the style's.
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("three friends on a beach")
        compose.onNodeWithText(driver.generate).assertIsEnabled().performClick()

        val next = driver.handedOn(scenario)
        val params = JSONObject(next.getStringExtra("aigc_params")!!)
        assertEquals("three friends on a beach", params.getString("prompts"))
        // All three of the user's photos are sent.
        assertEquals(3, next.getStringArrayListExtra("intent_photo_path")!!.size)
    }

    @Test
    fun generateIsRefusedWithoutAPhotoOrWithoutAPrompt() {
        AppSettings2.setVip(true)
        val scenario = open()
        // No photo, no prompt.
        compose.onNodeWithText(driver.generate).assertIsNotEnabled()
        compose.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextInput("a cat")
        // A prompt without a photo.
        compose.onNodeWithText(driver.generate).assertIsNotEnabled().performClick()
        driver.idle()
        // Null: the click left the activity's start queue empty.
        scenario.onActivity { assertEquals(null, shadowOf(it).nextStartedActivity) }
        // A photo with a blank prompt.
        driver.pick(scenario, driver.mainSlot, driver.photo("main"))
        compose.onNodeWithText(driver.generate).assertIsEnabled()
        // Clearing the prompt disables generate again, even with the photo in.
        compose.onNodeWithText("a cat").performTextClearance()
        compose.onNodeWithText(driver.generate).assertIsNotEnabled()
    }

    @Test
    fun theEditorAndItsHelpDialogReadAsWords() {
        // Opened without setting VIP; only the texts are checked.
        val scenario = open()
        compose.onNodeWithText("Reference to Image").assertExists()
        compose.onNodeWithText("Add your main photo").assertExists()
        scenario.onActivity {
            // createGuideDialog builds the dialog whose legend is read here; the test never shows
            // it.
            val legend = it.createGuideDialog().findViewById<android.widget.TextView>(com.cydelor.edit.R.id.ref_guide_legend)
            assertEquals("Hair + Face + Body + Background", legend.text.toString())
        }
    }
}
