/*
 * Drives the compose version of the hug tool through three flows: an SD generation paid for by a
 * free use behind an ad, an HD choice that sends a non-subscriber to the subscribe route and lets
 * a subscriber generate with quality 2, and a daily limit of 1 that is used up and then met with
 * the limit popup. Each test opens the activity with a template and picks a photo by answering the
 * gallery request. It finds compose nodes by their text, and the classic views (photo slot,
 * quality switch) by walking the window's view tree. The start queue is drained after the gallery
 * answer, so nextStarted returns the screen the tap under test opened.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Switch
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.VipManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import router.Router
import java.io.File
import java.io.FileOutputStream

/**
 * The AI tool video (/edit/aiphoto_ai_tool_hug): a photo, a prompt (its tags and its length limit),
 * SD or HD, then on to the generation route; the daily free uses count down, then the limit popup
 * asks for the subscription.
 */
@RunWith(RobolectricTestRunner::class)
class AiToolVideoTest {
    /**
     * An empty rule starts no activity; it attaches to the compose content of the activities that
     * ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() = AiVideoTestEnv.startApp(app)

    @After
    fun stop() {
        VipManager.setVip(false)
        AppSettings2.setVip(false)
    }

    /**
     * Runs only the tasks already due on the main looper, without moving its clock, then sleeps 20
     * ms of real time; ten passes by default.
     */
    private fun idle(times: Int = 10) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // A 20-second wall-clock deadline, polled between single idle passes.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle(1)
        }
    }

    private fun photo(): File {
        // Same file on every call; the second pick in the HD test overwrites the first.
        val file = File(app.cacheDir, "picked_tool.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Resource id 9 and the AI_Video group are read back from the handed-on item in the first
     * test.
     */
    private fun open(): ActivityScenario<AiToolVideoHugComposeAct> {
        val intent = Intent(app, AiToolVideoHugComposeAct::class.java)
            .putExtra("key_mv_entry_info", TemplateItem(resId = 9).apply { groupName = "AI_Video" })
        val scenario = ActivityScenario.launch<AiToolVideoHugComposeAct>(intent)
        compose.waitForIdle()
        return scenario
    }

    /** A tap on the empty photo slot asks the gallery; the gallery answers with a picked photo. */
    private fun pickPhoto(scenario: ActivityScenario<AiToolVideoHugComposeAct>) {
        // Clicks the first clickable FrameLayout in depth-first order, taken to be the empty photo
        // slot.
        scenario.onActivity { slot(it.window.decorView)!!.performClick() }
        var gallery: Intent? = null
        // Taken in a separate onActivity call after the click; the request stays queued on the
        // activity until it is read.
        scenario.onActivity { gallery = shadowOf(it).nextStartedActivityForResult?.intent }
        assertNotNull("the gallery is asked for a photo", gallery)
        val data = Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = photo().path))
        scenario.onActivity { shadowOf(it).receiveResult(gallery!!, Activity.RESULT_OK, data) }
        // Leaves the app-level queue empty, so nextStarted finds the screen opened by the later
        // generate or upgrade tap.
        while (shadowOf(app).nextStartedActivity != null) { /* the gallery, answered above */ }
        compose.waitForIdle()
        idle()
    }

    /**
     * Depth-first; returns the first FrameLayout with a click listener, so any clickable
     * FrameLayout earlier in the tree would be chosen instead.
     */
    private fun slot(view: View): FrameLayout? = when {
        view is FrameLayout && view.hasOnClickListeners() -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { slot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Returns the first Switch in depth-first order; the tests rely on the screen having one.
     */
    private fun qualitySwitch(view: View): Switch? = when (view) {
        is Switch -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { qualitySwitch(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Fails after 20 seconds if nothing has started; otherwise returns the oldest queued start.
     */
    private fun nextStarted(): Intent {
        var next: Intent? = null
        waitFor("the next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun aPhotoAPromptAndSdGoThroughTheRewardedAdToTheGeneration() {
        // Limit 3: after one ad-backed use, 3 - 1 = 2 remain.
        AppSettings2.setAiVideoHugMaxDailyTimes(3)
        val scenario = open()
        pickPhoto(scenario)

        // A prompt longer than 2000 characters is cut to 2000, with a toast.
        compose.onNode(hasSetTextAction()).performTextReplacement("a".repeat(2100))
        compose.waitForIdle()
        assertEquals("At most 2000 characters", ShadowToast.getTextOfLatestToast())
        // A tag puts its prompt in (the earlier text was not the user's edit of a set prompt).
        compose.onNodeWithText("Hug").performScrollTo().performClick()
        compose.waitForIdle()

        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        // Polls until closeShowing reports true; only after that is the hand-off looked for.
        waitFor("the rewarded ad") { adplaceholder.AdPlaceholder.closeShowing() }
        val next = nextStarted()

        val target = Router.getInstance().findTarget("/gallery/facecombinetask")
        assertNotNull("the generation route is registered", target)
        assertEquals(target!!.name, next.component?.className)
        assertEquals("custom_aivideo", next.getStringExtra("face_fusion_from"))
        assertEquals(1, next.getStringArrayListExtra("intent_photo_path")!!.size)
        val item = next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!
        assertEquals(9, item.resId)
        assertEquals("The two people in the photo hug each other warmly", item.prompt)
        assertEquals(1, item.quality)
        // The rewarded use counted.
        assertEquals(2, FreeTimesCounter().remainingCount())
        scenario.close()
    }

    @Test
    fun hdAsksANonSubscriberToSubscribeAndGoesOnForASubscriber() {
        // First session as a non-subscriber: with HD on, the Upgrade tap opens the subscribe route
        // instead of generating.
        val scenario = open()
        pickPhoto(scenario)
        // A tag gives the prompt, so only the subscription differs between the two sessions.
        compose.onNodeWithText("Kiss").performScrollTo().performClick()
        // The quality switch is a classic view in the window, clicked directly rather than through
        // compose.
        scenario.onActivity { qualitySwitch(it.window.decorView)!!.performClick() }
        compose.waitForIdle()
        compose.onNodeWithText("Upgrade").performClick()
        compose.waitForIdle()
        assertEquals(Router.getInstance().findTarget("/other/subscribe")!!.name, nextStarted().component?.className)
        // Closed before the second session so only one hug activity is alive.
        scenario.close()

        // Set before the second activity opens, so it starts as a subscriber.
        AppSettings2.setVip(true)
        val vip = open()
        pickPhoto(vip)
        compose.onNodeWithText("Kiss").performScrollTo().performClick()
        vip.onActivity { qualitySwitch(it.window.decorView)!!.performClick() }
        compose.waitForIdle()
        // As a subscriber, Generate goes on with no ad closed before the wait.
        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        val next = nextStarted()
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next.component?.className)
        // 2 with the switch on, against 1 in the SD flow.
        assertEquals(2, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.quality)
        vip.close()
    }

    @Test
    fun theFreeUsesCountDownThenTheLimitPopupAsksForTheSubscription() {
        // Limit 1: a single ad-backed use brings the count to 0.
        AppSettings2.setAiVideoHugMaxDailyTimes(1)
        val scenario = open()
        pickPhoto(scenario)
        compose.onNodeWithText("Dance").performScrollTo().performClick()
        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        waitFor("the rewarded ad") { adplaceholder.AdPlaceholder.closeShowing() }
        // Takes the generation start off the queue, so the next start read is the one the second
        // tap causes.
        nextStarted()
        assertEquals(0, FreeTimesCounter().remainingCount())

        // None left: no ad, the limit popup instead; its button leads to the subscription.
        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        // An extra idle lets the popup be shown before the latest dialog is read.
        idle()
        val popup = ShadowDialog.getLatestDialog()
        // Both the type and isShowing are checked, so a dialog that was created but already
        // dismissed fails.
        assertTrue(popup is com.cydelor.base.dialog.LimitedPopupDialog && popup.isShowing)
        // The confirm view is looked up by id in the popup and clicked directly.
        popup.findViewById<View>(instagramstory.maker.playvo.R.id.limited_popup_confirm).performClick()
        assertEquals(Router.getInstance().findTarget("/other/subscribe")!!.name, nextStarted().component?.className)
        scenario.close()
    }
}
