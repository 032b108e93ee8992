/*
 * Drives the view-based hug screen end to end under Robolectric: it launches the activity with a
 * template, answers its gallery request with a generated JPEG, types an over-long prompt, swaps it
 * for a tag's prompt through a confirm dialog, taps generate and checks the intent handed to the
 * generation route and the free-use count. The before hook sets process-wide state (context
 * holders, click interval, subscription and guide flags, AppWalk.newProcessAds) and marks the
 * network connected. The drain loops keep the started-activity queue holding only what the test
 * causes. Each wait advances the main looper in 100 ms steps and gives up after 20 seconds of wall
 * time.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.R
import com.cydelor.storagesdk.StorageSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
 * The AI tool video's view twin (/edit/aiphoto_ai_tool_hug_original): a photo, a prompt (its length
 * limit and a tag), SD, a free use through the ad, then on to the generation route.
 */
@RunWith(RobolectricTestRunner::class)
class AiToolVideoHugActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        // Set to zero for the clicks the test fires in quick succession.
        DoubleClickUtils.clickIntervalMs = 0
        VipManager.setVip(false)
        AppSettings2.setVip(false)
        AppSettings2.setShowEffectGuide(false)
        walk.AppWalk.newProcessAds()
        // Later checks read the first queued started activity, so anything queued while the app
        // started must be gone first.
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability, so code that reads the network
        // capabilities finds a connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun stop() {
        // Subscription flags are process-wide, so both are put back to non-subscriber for whatever
        // runs next.
        VipManager.setVip(false)
        AppSettings2.setVip(false)
    }

    /**
     * Each pass moves the paused main looper's clock 100 ms and runs what falls due, then sleeps
     * 20 ms of real time for work on other threads; the default 10 passes cover one second of
     * looper time.
     */
    private fun idle(times: Int = 10) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is 20 seconds of wall time; on timeout the message carries the latest toast
        // and dialog class to show where the flow stopped.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what (toast: ${ShadowToast.getTextOfLatestToast()}, " +
                "dialog: ${ShadowDialog.getLatestDialog()?.javaClass?.simpleName})", System.currentTimeMillis() < end)
            idle(1)
        }
    }

    private fun photo(): File {
        // Same file name on every call, so each call overwrites the last picture: 600 by 800
        // pixels at JPEG quality 90.
        val file = File(app.cacheDir, "picked_tool_view.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; null when no
     * view in the tree matches.
     */
    private fun button(view: View, text: String): View? = when {
        view is android.widget.TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Clicks on the main thread, then idles one second of looper time so the click's effects
     * settle.
     */
    private fun click(scenario: ActivityScenario<AiToolVideoHugActivity>, id: Int) {
        scenario.onActivity { it.findViewById<View>(id).performClick() }
        idle()
    }

    @Test
    fun aPhotoAPromptAndSdGoThroughTheAdToTheGeneration() {
        // With a limit of 2, the one ad-backed generation below leaves 1 free use, as checked at
        // the end.
        AppSettings2.setAiVideoHugMaxDailyTimes(2)
        // As the route /edit/aiphoto_ai_tool_hug_original hands it the template.
        val intent = Intent(app, AiToolVideoHugActivity::class.java)
            .putExtra("key_mv_entry_info", TemplateItem(resId = 9).apply { groupName = "AI_Video" })
        val scenario = ActivityScenario.launch<AiToolVideoHugActivity>(intent)
        idle()

        // The empty photo slot asks the gallery; the gallery answers with a picked photo.
        var gallery: Intent? = null
        scenario.onActivity {
            it.findViewById<View>(R.id.flCropSlot3).performClick()
            // Read in the same onActivity call: the pending result request has to be taken from
            // this activity's queue to be answered later.
            gallery = shadowOf(it).nextStartedActivityForResult?.intent
        }
        assertNotNull("the gallery is asked for a photo", gallery)
        // The gallery start also sits on the app-level queue; draining it leaves the generation
        // screen as the next start the wait loop finds.
        while (shadowOf(app).nextStartedActivity != null) { /* the gallery itself */ }
        val data = Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = photo().path))
        // receiveResult matches the pending request by its intent, so the captured gallery intent
        // is passed back as is.
        scenario.onActivity { shadowOf(it).receiveResult(gallery!!, Activity.RESULT_OK, data) }
        // Twenty passes, two seconds of looper time, for the picked photo to reach its slot.
        idle(20)

        // A prompt longer than 2000 characters is cut to 2000, with a toast.
        scenario.onActivity { it.findViewById<EditText>(R.id.etPrompt).setText("a".repeat(2100)) }
        idle()
        assertEquals("At most 2000 characters", ShadowToast.getTextOfLatestToast())
        scenario.onActivity { assertEquals(2000, it.findViewById<EditText>(R.id.etPrompt).text.length) }
        // A tag asks before it replaces the typed prompt, then puts its prompt in.
        click(scenario, R.id.tvPromptChip1)
        // The cast fails if the tag opened no dialog or a different one, so the confirm step is
        // part of the check.
        val confirm = ShadowDialog.getLatestDialog() as dialog.ConfirmDialog
        // The confirm button is found by its string resource text in the dialog's window; !! fails
        // the test if no view shows it.
        button(confirm.window!!.decorView, app.getString(common.R.string.dialog_confirm))!!.performClick()
        idle()

        click(scenario, R.id.clGenerate)
        var next: Intent? = null
        waitFor("the generation route") {
            // Called on each pass so the ad shown after the generate tap gets closed and the flow
            // can go on to the hand-off.
            adplaceholder.AdPlaceholder.closeShowing()
            next = shadowOf(app).nextStartedActivity
            next != null
        }

        // The started component must be the class the router maps to the generation route.
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next!!.component?.className)
        assertEquals("custom_aivideo", next!!.getStringExtra("face_fusion_from"))
        val images = next!!.getStringArrayListExtra("intent_photo_path")!!
        assertEquals(1, images.size)
        assertTrue(File(images[0]).isFile)
        val item = next!!.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!
        assertEquals(9, item.resId)
        // The chip's prompt replaced the 2000 typed characters once the dialog was confirmed.
        assertEquals("The two people in the photo hug each other warmly", item.prompt)
        // Quality 1 is what the screen sends with the quality switch untouched; the HD case in the
        // compose test expects 2.
        assertEquals(1, item.quality)
        // The free use counted.
        assertEquals(1, FreeTimesCounter().remainingCount())
        scenario.close()
    }
}
