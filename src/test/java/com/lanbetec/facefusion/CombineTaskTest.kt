/*
 * Drives CombineTaskActivity and PreviewFusionActivity under Robolectric against a local
 * StubServer whose URL is set as the app's host. Each generation test builds a TemplateItem and
 * opens the task screen with a cached JPEG face. It then waits for the preview intent, closing any
 * ad on the way, and checks that the server saw the expected create path and that the extras were
 * carried forward. The @Before setup must run before any activity is built, because it initialises
 * storage, host, routes and the photo. The @After step closes ads and resets shared singletons so
 * their state does not carry into the next test.
 */
package com.lanbetec.facefusion

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.net.HostConfig
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.storagesdk.StorageSdk
import gallery.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import router.Router
import server.StubServer
import java.io.File

/** Stand in for the save and template editor screens: the test checks the hand-on. */
class SaveProgressStandIn : ComponentActivity()
/**
 * Neither class has a layout or logic; started() matches them by class name, so they must stay the
 * targets registered in start().
 */
class CombineEditStandIn : ComponentActivity()

/**
 * The generation screen against the server stand-in: each preload family its template selects runs
 * to the preview; the preview saves through the save route and retries through a new task; a
 * server error shows the error dialog; giving up cancels the task.
 */
@RunWith(RobolectricTestRunner::class)
class CombineTaskTest {
    /**
     * This is Robolectric's application, and its shadow queues every started activity intent,
     * which started() drains.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit 4 creates a new test instance for each test method, so every test gets its own server
     * with empty request and task records.
     */
    private val server = StubServer()
    /**
     * Assigned in start(); reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var photo: File

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        server.start()
        server.pollsBeforeDone = 0
        HostConfig.setHost(server.url)
        // A zero interval keeps performClick calls made close together from being dropped as
        // double clicks.
        DoubleClickUtils.clickIntervalMs = 0
        AiFaceState.reset()
        // Registers external storage with 100,000 total, free and available blocks, so any
        // free-space check the screens make finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        // The save and editor routes resolve to the empty activities above, so the tests can catch
        // those intents by class.
        Router.register("/edit/combinesaveprogress", SaveProgressStandIn::class.java)
        Router.register("/edit/combineedit", CombineEditStandIn::class.java)
        walk.AppWalk.newProcessAds()
        // A 32x32 solid-colour bitmap, saved as JPEG at quality 90, is the user's face;
        // generates() checks that the preview receives this same path.
        photo = File(app.cacheDir, "face.jpg")
        val bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.rgb(200, 150, 120))
        photo.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Draining last means started() only sees intents caused by the test body.
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the start queued */ }
    }

    /** Closes what is still showing and drops the ad SDK's scenes, so later test classes start clean. */
    @After
    fun stop() {
        // Loops while closeShowing() reports that it closed an ad, idling the main looper between
        // calls so that a following ad can appear and be closed too.
        while (adplaceholder.AdPlaceholder.closeShowing()) shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()
        AiFaceState.reset()
        com.cydelor.plutussdk.Plutus.getInstance().reset()
        server.stop()
    }

    /**
     * Polls done every 25 ms until timeoutMs runs out, idling the main looper before each check so
     * that posted UI work runs. After the deadline it idles and checks once more, so a condition
     * met during the last sleep still counts. It returns the final result rather than throwing,
     * and callers assert on it.
     */
    private fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The next started activity whose target is [cls], waited for; an ad that comes up meanwhile is closed, as a user does. */
    private fun started(cls: Class<*>): Intent? {
        var found: Intent? = null
        waitFor {
            adplaceholder.AdPlaceholder.closeShowing()
            var next = shadowOf(app).nextStartedActivity
            // nextStartedActivity removes one intent per call, so intents ahead of the match are
            // discarded; once a match is found the loop stops and later intents stay queued for
            // the next call.
            while (next != null && found == null) {
                if (next.component?.className == cls.name) found = next
                next = shadowOf(app).nextStartedActivity
            }
            found != null
        }
        // Null if nothing matched within waitFor's default 20 seconds.
        return found
    }

    /**
     * Every template uses id and resId 7, which the tests check come back in forwarded extras;
     * across tests only category and groupName vary, and groupName defaults to Trending.
     */
    private fun template(category: Int, groupName: String? = "Trending", packageUrl: String? = null) =
        TemplateItem(id = 7, resId = 7, category = category, groupName = groupName, packageUrl = packageUrl)

    /**
     * setup() runs the activity through create, start and resume, so the screen is live when this
     * returns.
     */
    private fun openTask(item: TemplateItem) = Robolectric.buildActivity(
        CombineTaskActivity::class.java,
        Intent(app, CombineTaskActivity::class.java)
            .putExtra("key_mv_entry_info", item)
            .putStringArrayListExtra("intent_photo_path", arrayListOf(photo.absolutePath))
            .putExtra("face_fusion_from", "FaceFusion")
    ).setup()

    /** Runs [item]'s task to the preview; its create call goes to a path holding [createPath]. */
    private fun generates(item: TemplateItem, createPath: String): Intent {
        openTask(item)
        val preview = started(PreviewFusionActivity::class.java)
        // Paths are read only after the preview has appeared, so the create call must have been
        // made by then.
        val paths = server.requests.map { it.path }
        // The message lists every request path, so a failure shows which calls were actually made.
        assertNotNull("no preview; calls: $paths", preview)
        assertTrue("calls: $paths", paths.any { it.contains(createPath) })
        // The result file must exist and be non-empty; the following asserts require the template,
        // source tag and photo list to be forwarded unchanged.
        val result = File(preview!!.getStringExtra("fusion_resource_path")!!)
        assertTrue(result.isFile && result.length() > 0)
        assertEquals(7, preview.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        assertEquals("FaceFusion", preview.getStringExtra("face_fusion_from"))
        assertEquals(arrayListOf(photo.absolutePath), preview.getStringArrayListExtra("intent_photo_path"))
        return preview
    }

    /**
     * Each test pairs one category or group name with the create path the server must receive for
     * it.
     */
    @Test
    fun faceFusionTemplateRunsAnAigcStyleTask() { generates(template(110), "AiStyle") }

    @Test
    fun refToVideoRunsAnImageToVideoTask() {
        // For this group the result path must also end in .mp4.
        val preview = generates(template(0, "Ref_to_Video"), "image2video/unifiedTaskCreate")
        assertTrue(preview.getStringExtra("fusion_resource_path")!!.endsWith(".mp4"))
    }

    @Test
    fun customAiVideoRunsAGxVideoTask() { generates(template(0, "Custom_Ai_Video"), "gxAiVideo/createTask") }

    @Test
    fun tencentDrivenRunsAnAiPhotoVideoTask() { generates(template(104), "image2VideoCreate") }

    @Test
    fun photoSwapRunsAFaceFusionOnTheFaceFusionService() { generates(template(108), "tencent/requestFaceFusion") }

    @Test
    fun faceSwapRunsASwapFace() { generates(template(130), "createSwapFace") }

    @Test
    fun livePortraitRunsALivePortraitTask() { generates(template(111), "livePortraitCreate") }

    @Test
    fun faceDrivenRunsAnEmoVideoTask() { generates(template(106), "emoVideoCreate") }

    @Test
    fun ltxVideoRunsAnImageToVideoTask() { generates(template(112), "image2video/createTask") }

    /**
     * This category expects the same create path as the photo swap test.
     */
    @Test
    fun multiFaceFusionRunsAFaceFusionOnTheFaceFusionService() { generates(template(105), "tencent/requestFaceFusion") }

    @Test
    fun mvTemplateWithItsPackageOnDiskOpensTheEditor() {
        // The package is unpacked already (ResourceStateManager's folder for resId 7).
        val dir = File(File(app.filesDir, "template"), "7").apply { mkdirs() }
        // Only an unpacked folder with config.json is set up, and that is enough for the task
        // screen to open the editor instead of calling the server.
        File(dir, "config.json").writeText("{}")
        openTask(template(100))
        val editor = started(CombineEditStandIn::class.java)
        assertNotNull(editor)
        // The editor receives the photo as a CharSequence list under gallerylist and the package
        // folder under resource.
        assertEquals(listOf(photo.absolutePath), editor!!.getCharSequenceArrayListExtra("gallerylist")!!.map { it.toString() })
        assertEquals(dir.absolutePath, editor.getStringExtra("resource"))
        assertEquals(7, editor.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
    }

    /**
     * Opens the preview directly with a finished result file, skipping generation; get() returns
     * the resumed activity for view lookups.
     */
    private fun openPreview(item: TemplateItem, result: File) = Robolectric.buildActivity(
        PreviewFusionActivity::class.java,
        Intent(app, PreviewFusionActivity::class.java)
            .putExtra("fusion_resource_path", result.absolutePath)
            .putExtra("key_mv_entry_info", item)
            .putExtra("face_fusion_from", "FaceFusion")
            .putStringArrayListExtra("intent_photo_path", arrayListOf(photo.absolutePath))
    ).setup().get()

    @Test
    fun previewShowsTheImageAndSavesItThroughTheRewardAdAndTheSaveRoute() {
        // Copies the face photo so that the result is an image.
        val result = File(app.cacheDir, "result.jpg").also { photo.copyTo(it, overwrite = true) }
        val act = openPreview(template(110), result)
        // An image result shows the result and compare views and hides the surface, which is the
        // reverse of the video test below.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.preview_fusion_result).visibility)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.preview_fusion_compare).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.preview_fusion_surface).visibility)

        // Not VIP: the save goes through the save scene's rewarded ad.
        act.findViewById<View>(R.id.preview_fusion_save).performClick()
        // Passes once closeShowing() closes the rewarded ad; the save route is only looked for
        // after that.
        assertTrue(waitFor { adplaceholder.AdPlaceholder.closeShowing() })
        val save = started(SaveProgressStandIn::class.java)
        assertNotNull(save)
        // The file at key_mv_path must be non-empty, and template_id carries resId 7 as a string.
        val saved = File(save!!.getStringExtra("key_mv_path")!!)
        assertTrue(saved.isFile && saved.length() > 0)
        assertEquals("FaceFusion", save.getStringExtra("key_mv_from"))
        assertEquals("7", save.getStringExtra("template_id"))
        assertEquals(result.absolutePath, save.getStringExtra("fusion_resource_path"))
    }

    @Test
    fun previewOfAVideoResultPlaysItOnTheSurface() {
        // A few header bytes under an .mp4 name; the visibility checks depend on this file being
        // treated as a video result.
        val result = File(app.cacheDir, "result.mp4").also { it.writeBytes(byteArrayOf(0, 0, 0, 8, 0x66, 0x74, 0x79, 0x70)) }
        val act = openPreview(template(0, "Ref_to_Video"), result)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.preview_fusion_surface).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.preview_fusion_result).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.preview_fusion_compare).visibility)
    }

    @Test
    fun retryOnTheCustomVideoResultStartsTheTaskAgainAfterTheRewardAd() {
        val result = File(app.cacheDir, "result.jpg").also { photo.copyTo(it, overwrite = true) }
        val act = openPreview(template(0, "Custom_Ai_Video"), result)
        val retry = act.findViewById<View>(R.id.preview_fusion_retry)
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        // The retry is expected to start a new task only after the rewarded ad is closed.
        assertTrue(waitFor { adplaceholder.AdPlaceholder.closeShowing() })
        val task = started(CombineTaskActivity::class.java)
        assertNotNull(task)
        // The restarted task carries AIVideo as its source, not the FaceFusion value passed to the
        // preview.
        assertEquals("AIVideo", task!!.getStringExtra("face_fusion_from"))
        assertEquals(7, task.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
    }

    @Test
    fun aServerErrorShowsTheErrorDialogWhoseButtonLeaves() {
        // Makes the next create call fail with code 210001, which the dialog message must include.
        server.failNext("gxAiVideo/createTask", 210001)
        val act = openTask(template(0, "Custom_Ai_Video")).get()
        // The message must contain the code and start with the common error string.
        assertTrue(waitFor {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text?.contains("210001") == true
        })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_message).text.startsWith(app.getString(R.string.error_common)))
        // Confirming the dialog must finish the task activity.
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun givingUpCancelsTheTaskAndLeaves() {
        // holdTasks is set so that the task is still open on the server when back is pressed, and
        // its id can be read from taskIds.
        server.holdTasks = true
        val act = openTask(template(0, "Custom_Ai_Video")).get()
        assertTrue(waitFor { server.taskIds.isNotEmpty() })
        val taskId = server.taskIds.first()
        // Back brings up the stay dialog instead of leaving at once; idling lets the dialog show.
        act.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The stay dialog: its first button gives up.
        val dialog = ShadowDialog.getLatestDialog()
        // tv_primary carries the stay_dialog_secondary text, and clicking it gives up.
        assertEquals(app.getString(R.string.stay_dialog_secondary), dialog.findViewById<TextView>(R.id.tv_primary).text.toString())
        dialog.findViewById<View>(R.id.tv_primary).performClick()
        assertTrue(act.isFinishing)
        // Giving up must reach the server, so this waits until the server records status 4 for the
        // task.
        assertTrue(waitFor { server.taskStatus(taskId) == 4 })
    }
}
