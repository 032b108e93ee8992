/*
 * Robolectric tests for AiPhotographEditActivity, with AiVideoTestEnv doing setup, looper idling
 * and reading the next started screen. template() builds a TemplateItem with resId 11, a frame
 * flag and an optional last-frame URL, and open() launches the editor with it. pick() taps a slot
 * and answers the gallery with a 600x800 JPEG, resume() brings the activity back through STARTED
 * to RESUMED, and generate() taps the main frame, in that order. The tests check that one or two
 * photos reach the face-combine task route with the right paths. They also check that a free use
 * goes through the rewarded ad and is spent, and that with none left the limit dialog shows and
 * nothing starts.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.edit.ResourceIds
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.Router
import server.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * Video from photos (the editor behind /edit/aiphotograph_ai_video_edit_original and
 * /edit/aiphoto_ai_video_hug_original): one photo with the template's ratio and last frame, or two
 * photos, then on to the generation route.
 */
@RunWith(RobolectricTestRunner::class)
class VideoFromPhotosTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StubServer()

    @Before
    fun start() = AiVideoTestEnv.start(app, server)

    @After
    fun stop() = AiVideoTestEnv.stop(server)

    private fun idle(times: Int = 10) = AiVideoTestEnv.idle(times)

    private fun waitFor(what: String, condition: () -> Boolean) = AiVideoTestEnv.waitFor(what, condition)

    private fun photo(name: String): File {
        val file = File(app.cacheDir, "$name.jpg")
        // A portrait size, so cropping to a square visibly changes the image.
        FileOutputStream(file).use { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Tests with frame true fill editFrameSix and expect the last frame handed on; with frame
     * false they fill the two cards.
     */
    private fun template(frame: Boolean, lastFrame: String?) = TemplateItem(resId = 11).apply {
        groupName = "AI_Video"
        ratioType = 3
        v3PreviewUrl = lastFrame
        extraObject = Gson().fromJson("{}", TemplateExtra::class.java).apply {
            this.frame = frame
            single = false
        }
    }

    private fun open(item: TemplateItem): ActivityScenario<AiPhotographEditActivity> {
        val scenario = ActivityScenario.launch<AiPhotographEditActivity>(
            Intent(app, AiPhotographEditActivity::class.java).putExtra("key_mv_entry_info", item)
        )
        idle()
        return scenario
    }

    /** Taps the slot view, then answers the gallery with a picked photo. */
    private fun pick(scenario: ActivityScenario<AiPhotographEditActivity>, slotViewId: Int, file: File) {
        var gallery: Intent? = null
        scenario.onActivity {
            it.findViewById<View>(slotViewId).performClick()
            gallery = shadowOf(it).nextStartedActivityForResult?.intent
        }
        assertNotNull("the gallery is asked for a photo", gallery)
        // Drains the application's queue so the gallery launch is not later mistaken for the
        // generation route.
        while (shadowOf(app).nextStartedActivity != null) { /* the gallery itself */ }
        val data = Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = file.path))
        scenario.onActivity { shadowOf(it).receiveResult(gallery!!, Activity.RESULT_OK, data) }
        // More idle rounds than the default 10, giving the slot's work after a pick time to
        // finish.
        idle(20)
    }

    /** Back from the gallery: the screen resumes and refreshes its generate button. */
    private fun resume(scenario: ActivityScenario<AiPhotographEditActivity>) {
        // Dropping to STARTED first makes the move to RESUMED a real resume, so onResume runs
        // again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        idle()
    }

    private fun generate(scenario: ActivityScenario<AiPhotographEditActivity>) {
        scenario.onActivity { it.findViewById<View>(ResourceIds.editFrameMain).performClick() }
        idle()
    }

    private fun nextScreen(): Intent = AiVideoTestEnv.nextScreen(app)

    @Test
    fun onePhotoIsCroppedToTheTemplateRatioAndGoesOnWithTheLastFrame() {
        // A subscriber: no ad between the editor and the generation route.
        AppSettings2.setVip(true)
        // The last-frame URL is served by the local server.
        val scenario = open(template(frame = true, lastFrame = "${server.url}/files/thumb1.png"))
        pick(scenario, ResourceIds.editFrameSix, photo("one"))
        resume(scenario)
        generate(scenario)
        val next = nextScreen()

        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next.component?.className)
        assertEquals("AIVideo", next.getStringExtra("face_fusion_from"))
        assertEquals(11, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        val images = next.getStringArrayListExtra("intent_photo_path")!!
        // Two entries: the cropped photo, then the downloaded last frame.
        assertEquals(2, images.size)
        // The photo, cropped to the template's 1:1 ratio, then the template's last frame.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(images[0], bounds)
        // Up to 2 px of difference is allowed for rounding in the crop.
        assertTrue("cropped ${bounds.outWidth}x${bounds.outHeight}", bounds.outWidth > 0 && kotlin.math.abs(bounds.outWidth - bounds.outHeight) <= 2)
        assertTrue(File(images[1]).isFile)
        scenario.close()
    }

    @Test
    fun twoPhotosGoOnTogether() {
        AppSettings2.setVip(true)
        val first = photo("first")
        val second = photo("second")
        val scenario = open(template(frame = false, lastFrame = null))
        pick(scenario, ResourceIds.editCardFirst, first)
        pick(scenario, ResourceIds.editCardSecond, second)
        resume(scenario)
        generate(scenario)
        val next = nextScreen()
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next.component?.className)
        // Both photos are handed on unchanged, in slot order, under their own paths.
        assertEquals(listOf(first.path, second.path), next.getStringArrayListExtra("intent_photo_path"))
        scenario.close()
    }

    private fun generateWithTwoPhotos(): ActivityScenario<AiPhotographEditActivity> {
        val scenario = open(template(frame = false, lastFrame = null))
        pick(scenario, ResourceIds.editCardFirst, photo("first"))
        pick(scenario, ResourceIds.editCardSecond, photo("second"))
        resume(scenario)
        generate(scenario)
        return scenario
    }

    @Test
    fun aFreeUseGoesOnThroughTheRewardedAd() {
        // Not a subscriber, one free use left: the rewarded ad (shown, rewarded, closed) lets it on.
        AppSettings2.setAiVideoHugMaxDailyTimes(2)
        // With a daily maximum of 2, one consume leaves exactly one use.
        FreeTimesCounter().consume()
        val scenario = generateWithTwoPhotos()
        val next = nextScreen()
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next.component?.className)
        // The rewarded ad spent the last free use.
        assertEquals(0, FreeTimesCounter().remainingCount())
        scenario.close()
    }

    @Test
    fun withTheFreeUsesSpentItAsksForTheAdOrSubscriptionAndStartsNothing() {
        AppSettings2.setAiVideoHugMaxDailyTimes(1)
        // A maximum of 1 with one use consumed leaves none.
        FreeTimesCounter().consume()
        val scenario = generateWithTwoPhotos()
        assertTrue((ShadowDialog.getLatestDialog() as? LimitedPopupDialog)?.isShowing == true)
        // Nothing was started from any context, so generation stopped at the dialog.
        assertNull(shadowOf(app).nextStartedActivity)
        scenario.close()
    }
}
