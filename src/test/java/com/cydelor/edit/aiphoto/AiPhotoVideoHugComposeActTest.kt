/*
 * Robolectric and Compose tests of the two-slot AI video editor, run against a StubServer that
 * AiVideoTestEnv sets up in start() and tears down in stop(). open() launches the editor with a
 * template item shaped as the detail page sends it, and pick() fills a slot by tapping it and
 * answering the gallery request that the tap starts. The one-photo test reopens its photo in the
 * full-screen crop, drags the crop window's corner and checks the 9:16 rect that comes back. The
 * two-photo test checks the server's stitched image and the counted free use; both tests end on
 * the generation route.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.Router
import server.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * Video from photos on the Compose screen (/edit/aiphoto_ai_video_hug): two photos picked into the
 * slots are stitched by the server, then the stitched image goes on to the generation route.
 */
@RunWith(RobolectricTestRunner::class)
class AiPhotoVideoHugComposeActTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Keeps the requests it serves in server.requests, which the stitch test reads.
     */
    private val server = StubServer()

    @Before
    fun start() = AiVideoTestEnv.start(app, server)

    @After
    fun stop() = AiVideoTestEnv.stop(server)


    private fun photo(name: String): File {
        val file = File(app.cacheDir, "$name.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** The empty photo slots: clickable, with neither text nor a description. */
    private val slot = SemanticsMatcher("photo slot") {
        // A slot that holds a photo still matches, which the one-photo test uses to open its crop.
        it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
            !it.config.contains(SemanticsProperties.ContentDescription)
    }

    /** Taps the first or the last slot, then answers the gallery with a picked photo. */
    private fun pick(scenario: ActivityScenario<AiPhotoVideoHugComposeAct>, last: Boolean, file: File) {
        // The count is taken first so the last slot's index is count - 1.
        val count = compose.onAllNodes(slot).fetchSemanticsNodes().size
        compose.onAllNodes(slot)[if (last) count - 1 else 0].performClick()
        compose.waitForIdle()
        var gallery: Intent? = null
        // The tap's gallery start is read from the activity's for-result queue.
        scenario.onActivity { gallery = shadowOf(it).nextStartedActivityForResult?.intent }
        assertNotNull("the gallery is asked for a photo", gallery)
        // The same start also sits in the application's queue; drained so a later read of that
        // queue does not return it.
        while (shadowOf(app).nextStartedActivity != null) { /* the gallery itself */ }
        val data = Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = file.path))
        // receiveResult pairs the result with the request through the same intent.
        scenario.onActivity { shadowOf(it).receiveResult(gallery!!, Activity.RESULT_OK, data) }
        compose.waitForIdle()
    }

    /** Opens the editor as the detail page does for an AI video template with both modes. */
    private fun open(): ActivityScenario<AiPhotoVideoHugComposeAct> {
        // Set before launch; the stitch test's remaining count is read against this maximum of 2.
        AppSettings2.setAiVideoHugMaxDailyTimes(2)
        // As the detail page opens an AI video template: the item under key_mv_entry_info.
        val item = TemplateItem(resId = 12, category = Const.CATEGORY_AIVIDEO_LTX).apply {
            groupName = "AI_Video"
            // Built from an empty JSON object, then frame and single are both set false.
            extraObject = Gson().fromJson("{}", TemplateExtra::class.java).apply {
                frame = false
                single = false
            }
        }
        val scenario = ActivityScenario.launch<AiPhotoVideoHugComposeAct>(
            Intent(app, AiPhotoVideoHugComposeAct::class.java).putExtra("key_mv_entry_info", item)
        )
        compose.waitForIdle()
        return scenario
    }

    @Test
    fun onePhotoModeSendsThePhotoAsItsCropViewShowsIt() {
        val scenario = open()
        compose.onNodeWithText("One photo").performClick()
        compose.waitForIdle()
        pick(scenario, false, photo("hug_both"))
        // A device lays out the slot's crop view in its next frame; Robolectric draws none.
        AiVideoTestEnv.waitFor("the crop view") {
            var shown = false
            scenario.onActivity { act ->
                generateSequence(act.window.decorView as View) { (it as? ViewGroup)?.getChildAt(0) }
                    .filterIsInstance<androidx.compose.ui.platform.ViewRootForTest>().forEach { it.measureAndLayoutForTest() }
                // cropImageView is private, so it is read by reflection; it counts as shown once
                // it has a transformRectF.
                shown = (AiPhotoVideoHugComposeAct::class.java.getDeclaredField("cropImageView")
                    .apply { isAccessible = true }.get(act) as com.cydelor.editor.crop.CropImageView?)?.transformRectF != null
            }
            shown
        }
        // A tap on the photo opens the full-screen crop at the editor's 9:16, where the window's
        // corner drags inward and the window stays 9:16.
        compose.onAllNodes(slot)[0].performClick()
        compose.waitForIdle()
        var crop: Intent? = null
        scenario.onActivity { crop = shadowOf(it).nextStartedActivityForResult?.intent }
        while (shadowOf(app).nextStartedActivity != null) { /* the crop page, built below over the paused editor */ }
        // STARTED pauses the editor, as when another page covers it.
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(crop!!.component!!.className) as Class<Activity>, crop).setup()
        val page = screen.get()
        AiVideoTestEnv.idle()
        val window = page.findViewById<View>(com.cydelor.edit.R.id.crop_window)
        // Edge coordinates are read before the drag so they can be compared after it.
        val right = Edge.RIGHT.coordinate
        val bottom = Edge.BOTTOM.coordinate
        // Down 2 px inside the bottom-right corner, then move and up 60 px further in on each
        // axis; with right at 500, x goes from 498 to 438.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f).forEach { (action, by) ->
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, right - 2 - by, bottom - 2 - by, 0))
        }
        // The right edge must have moved more than 20 of the 60 px dragged.
        assertTrue("the corner drag is taken", Edge.RIGHT.coordinate < right - 20)
        page.findViewById<View>(com.cydelor.edit.R.id.previewImageRight).performClick()
        AiVideoTestEnv.waitFor("the crop") { page.isFinishing }
        val rect = shadowOf(page).resultIntent.getParcelableExtra<android.graphics.RectF>("key_crop_image_rect")!!
        // 16 / 9 is about 1.778, with 0.05 of tolerance.
        assertEquals("9:16 $rect", 16f / 9f, rect.height() / rect.width(), 0.05f)
        // The crop page is torn down, its result goes to the editor, and only then does the editor
        // resume.
        screen.pause().stop().destroy()
        scenario.onActivity { shadowOf(it).receiveResult(crop!!, Activity.RESULT_OK, shadowOf(page).resultIntent) }
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        compose.waitForIdle()
        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        val next = AiVideoTestEnv.nextScreen(app)
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next.component?.className)
        val image = next.getStringArrayListExtra("intent_photo_path")!!.single()
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(image, bounds)
        // Both sides over 100 px, so a real crop of the photo went on.
        assertTrue("the crop of the photo: ${bounds.outWidth}x${bounds.outHeight}", bounds.outWidth > 100 && bounds.outHeight > 100)
        scenario.close()
    }

    @Test
    fun twoPhotosAreStitchedByTheServerThenGoThroughTheRewardedAdToTheGeneration() {
        val scenario = open()
        pick(scenario, false, photo("hug_first"))
        pick(scenario, true, photo("hug_second"))

        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        val next = AiVideoTestEnv.nextScreen(app)

        // At least one request reached the stitch endpoint.
        assertTrue(server.requests.any { it.path.endsWith("stitchImage/createTask") })
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask")?.name, next.component?.className)
        assertEquals("AIVideo", next.getStringExtra("face_fusion_from"))
        assertEquals(12, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        // One image: the two photos side by side, as the server stitched them.
        val images = next.getStringArrayListExtra("intent_photo_path")!!
        assertEquals(1, images.size)
        assertTrue("the server's stitch: ${images[0]}", images[0].endsWith("_stitched.png"))
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(images[0], bounds)
        // Two 600x800 photos side by side: 600 + 600 wide, 800 high.
        assertEquals(1200 to 800, bounds.outWidth to bounds.outHeight)
        // Not a subscriber: the rewarded use counted.
        assertEquals(1, FreeTimesCounter().remainingCount())
        scenario.close()
    }
}
