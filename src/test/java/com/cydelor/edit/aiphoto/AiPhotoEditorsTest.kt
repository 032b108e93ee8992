/*
 * Robolectric and Compose tests of the AI photo editors, each opened with the extras the gallery
 * hand-off uses and followed either to the generation route or to the result the screen sets.
 * start() resets shared state and drains what app start queued, so each later read of the
 * started-activity queue sees only what the test caused. idle() and waitFor() run the main looper
 * with its clock moving, and a failing waitFor() reports the last state cropViewReady() wrote into
 * seen. Private views and view bindings are reached by reflection, and Compose screens are driven
 * through the empty compose rule by their visible text.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.edit.binding.ConstraintPanelBinding
import app.edit.binding.FilterPanelBinding2
import app.edit.binding.PreviewPanelBinding
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.VipManager
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.edit.R
import com.cydelor.edit.crop.HugProcessInfo
import com.cydelor.storagesdk.StorageSdk
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.Router

/**
 * The AI photo editors from the gallery's hand-off: AI crop / enhance
 * (/edit/aiphotopreview), AI expand (/edit/aiphotoexpand), AI erase (/edit/aiphotoerase), and the
 * crop screens (/edit/fullscreen_crop, the head-tail crops).
 */
@RunWith(RobolectricTestRunner::class)
class AiPhotoEditorsTest {
    /**
     * The empty rule launches nothing itself; each test launches its own activity and the rule
     * finds whatever Compose hierarchy is showing.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        DoubleClickUtils.clickIntervalMs = 0
        VipManager.setVip(false)
        walk.AppWalk.newProcessAds()
        // The loop body is empty because nextStartedActivity removes the intent it returns.
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the app's start queued */ }
    }

    @After
    fun stop() {
        // Turns VIP off after each test as well as before it.
        VipManager.setVip(false)
    }

    /** Runs the main looper with its clock going on, as a device's does (layout passes are posted at frame times). */
    private fun idle(times: Int = 10) = repeat(times) {
        // Each round moves the looper's clock 20 ms and runs what falls due, and the real 20 ms
        // sleep gives other threads time; the default 10 rounds come to 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(20)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // One idle(1) round per check, failing after 20 seconds with seen appended.
        while (!condition()) {
            assertTrue("timed out waiting for $what $seen", System.currentTimeMillis() < end)
            idle(1)
        }
    }

    /** A photo as the gallery hands it on: a file on the device. */
    private fun photo(name: String, width: Int = 600, height: Int = 800): File {
        val file = File(app.cacheDir, "$name.jpg")
        FileOutputStream(file).use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return file
    }

    /** The started intent of the generation route, checked against the route table. */
    private fun generationIntent(): Intent {
        var next: Intent? = null
        // Each poll first closes any ad that is showing, then takes the next started activity; the
        // first one found must be the generation route, or the class check below fails.
        waitFor("the generation route") { adplaceholder.AdPlaceholder.closeShowing(); next = shadowOf(app).nextStartedActivity; next != null }
        // The class is looked up in the route table, so the check follows whatever class the route
        // is mapped to.
        val target = Router.getInstance().findTarget("/gallery/facecombinetask")
        assertNotNull("the generation route is registered", target)
        assertEquals(target!!.name, next!!.component?.className)
        return next!!
    }

    /** The gallery's hand-off to the AI-enhance editor (see GalleryAiPhoto). */
    private fun handOff(path: String) = Intent(app, AiPhotoCropComposeAct::class.java)
        .putExtra("key_singlegallery_path", path)
        .putExtra("key_mv_entry_info", TemplateItem(resId = 7).apply { groupName = "AI_Enhance" })

    /** What the last wait saw, for its failure message. */
    private var seen = ""

    private fun cropViewReady(scenario: ActivityScenario<AiPhotoCropComposeAct>): Boolean {
        var ready = false
        scenario.onActivity { act ->
            val field = AiPhotoCropComposeAct::class.java.getDeclaredField("cropView").apply { isAccessible = true }
            val v = field.get(act) as com.cydelor.editor.crop.CropImageView?
            // A device draws the window after each frame, and Compose measures and places a changed
            // AndroidView in that draw pass; Robolectric draws nothing, so the wait does that pass.
            generateSequence(v as View?) { it.parent as? View }.filterIsInstance<androidx.compose.ui.platform.ViewRootForTest>()
                .forEach { it.measureAndLayoutForTest() }
            // A transformRectF on the crop view is what counts as laid out.
            ready = v?.transformRectF != null
            // Records the size of the crop view and each parent, and its bitmap size, for the
            // failure message.
            val sizes = generateSequence(v as View?) { it.parent as? View }.map { "${it.javaClass.simpleName} ${it.width}x${it.height}" }.toList()
            seen = "(crop view and parents: $sizes; bitmap ${v?.imageBitmap?.let { "${it.width}x${it.height}" }})"
        }
        return ready
    }

    private fun open(source: File): ActivityScenario<AiPhotoExpandComposeAct> {
        // The template resId 9 here is what generate() expects back on the generation intent.
        val intent = Intent(app, AiPhotoExpandComposeAct::class.java)
            .putExtra("key_singlegallery_path", source.path)
            .putExtra("key_mv_entry_info", TemplateItem(resId = 9).apply { groupName = "AI_Expand" })
        val scenario = ActivityScenario.launch<AiPhotoExpandComposeAct>(intent)
        // waitForIdle settles Compose, and idle() then runs the layout passes posted at frame
        // times.
        compose.waitForIdle()
        idle()
        return scenario
    }

    /** Generates and hands back the started generation intent, checked against the route. */
    private fun generate(): Intent {
        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        val next = generationIntent()
        // Both checks hold only for an editor opened through open().
        assertEquals("tool_expand", next.getStringExtra("face_fusion_from"))
        assertEquals(9, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        return next
    }

    @Suppress("UNCHECKED_CAST")
    private fun <B> bindingOf(activity: Activity): B {
        // A property declared as binding by lazy keeps its Lazy in this field; reading value
        // creates the binding if it was not made yet. The cast to B is unchecked, so a wrong type
        // argument fails only where the caller uses the result.
        val field = activity.javaClass.getDeclaredField("binding\$delegate").apply { isAccessible = true }
        return (field.get(activity) as Lazy<*>).value as B
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(className: String, intent: Intent): Activity {
        // The name is resolved inside com.cydelor.edit.aiphoto, so only activities of this package
        // can be started here.
        val cls = Class.forName("com.cydelor.edit.aiphoto.$className") as Class<Activity>
        // setClassName points the bare intent at the class; setup() takes the activity through
        // create, start and resume.
        val activity = Robolectric.buildActivity(cls, intent.setClassName(app, cls.name)).setup().get()
        idle()
        return activity
    }

    /** On the AI-enhance editor: 1:1, then Generate through the rewarded ad; the generation intent. */
    private fun cropSquareAndGenerate(scenario: ActivityScenario<AiPhotoCropComposeAct>): Intent {
        compose.waitForIdle()
        // The ratio is tapped only once the crop view has its transform rect.
        waitFor("the crop view") { cropViewReady(scenario) }
        compose.onNodeWithText("1:1").performClick()
        compose.waitForIdle()
        idle()
        compose.onNodeWithText("Generate").performClick()
        compose.waitForIdle()
        // Not VIP: the rewarded ad of the scene loads and shows; closing it grants the reward.
        waitFor("the rewarded ad") { adplaceholder.AdPlaceholder.closeShowing() }
        return generationIntent()
    }

    @Test
    fun enhanceCropsToTheRatioAndGoesThroughTheRewardedAdToTheGeneration() {
        // An 800x1000 photo is not square, so a square file shows the 1:1 crop took effect.
        val source = photo("picked_enhance", 800, 1000)
        val scenario = ActivityScenario.launch<AiPhotoCropComposeAct>(handOff(source.path))
        val next = cropSquareAndGenerate(scenario)
        assertEquals("tool_enhance", next.getStringExtra("face_fusion_from"))
        assertEquals(7, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        val paths = next.getStringArrayListExtra("intent_photo_path")!!
        assertEquals(1, paths.size)
        // The cropped file goes on, square as the chosen ratio, not the picked photo itself.
        assertTrue(paths[0] != source.path)
        // inJustDecodeBounds reads only the size, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(paths[0], bounds)
        // A 2 px tolerance allows for rounding; a positive width shows the file decoded.
        assertTrue("cropped ${bounds.outWidth}x${bounds.outHeight}", bounds.outWidth > 0 && kotlin.math.abs(bounds.outWidth - bounds.outHeight) <= 2)
        // Its size goes along as the tool's parameters.
        val params = JSONObject(next.getStringExtra("tool_params")!!)
        assertEquals(bounds.outWidth, params.getInt("width"))
        assertEquals(bounds.outHeight, params.getInt("height"))
        scenario.close()
    }

    @Test
    fun aWholeImageCropLeavesTheEditorsPhotoUsable() {
        // On an 800x800 photo the 1:1 crop covers the whole image.
        val scenario = ActivityScenario.launch<AiPhotoCropComposeAct>(handOff(photo("picked_square", 800, 800).path))
        cropSquareAndGenerate(scenario)
        scenario.onActivity { act ->
            val view = AiPhotoCropComposeAct::class.java.getDeclaredField("cropView").apply { isAccessible = true }.get(act)
            // After the crop file is written, the bitmap the editor still shows must not have been
            // recycled.
            assertFalse((view as com.cydelor.editor.crop.CropImageView).imageBitmap!!.isRecycled)
        }
        scenario.close()
    }

    @Test
    fun aHandOffWithoutAnExistingPhotoClosesTheEditor() {
        // gone.jpg is never written, so the hand-off points at no file.
        val scenario = ActivityScenario.launch<AiPhotoCropComposeAct>(handOff(File(app.cacheDir, "gone.jpg").path))
        idle()
        assertEquals(androidx.lifecycle.Lifecycle.State.DESTROYED, scenario.state)
        // The editor closes without starting anything.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun proportionModeSendsTheChosenProportionWithTheSavedPhoto() {
        val source = photo("picked_expand")
        val scenario = open(source)
        compose.onNodeWithText("200%").performClick()
        compose.waitForIdle()

        val next = generate()
        val paths = next.getStringArrayListExtra("intent_photo_path")!!
        // The photo saved for the task goes on, not the picked file.
        assertTrue(paths.single() != source.path && File(paths.single()).exists())
        val params = JSONObject(next.getStringExtra("tool_params")!!)
        // 200 comes from the 200% option tapped above.
        assertEquals(200, params.getInt("ratio"))
        // Proportion mode is expected to send this effectType; free mode expects a different one.
        assertEquals("2433", params.getString("effectType"))
        assertTrue(params.getInt("width") > 0 && params.getInt("height") > 0)
        scenario.close()
    }

    @Test
    fun freeModeSendsThePhotosPlaceInTheFrame() {
        val scenario = open(photo("picked_expand_free"))
        // Free mode, then a 1:1 frame for the photo to sit in.
        compose.onNodeWithText("Free").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("1:1").performClick()
        compose.waitForIdle()
        idle()

        val params = JSONObject(generate().getStringExtra("tool_params")!!)
        assertEquals("2432", params.getString("effectType"))
        // Left, top, right and bottom margins of the photo inside the chosen frame.
        val location = params.getString("location").split(",").map { it.toInt() }
        assertEquals(4, location.size)
        assertTrue(location.all { it >= 0 })
        scenario.close()
    }

    @Test
    fun eraseShowsThePhotoAndAReplacementGoesOnThroughTheRewardedAd() {
        val first = photo("erase_first")
        val second = photo("erase_second")
        // start() gives the bare intent its class.
        val activity = start(
            "AiPhotoEraseActivity",
            Intent().putExtra("key_singlegallery_path", first.path)
                .putExtra("key_mv_entry_info", TemplateItem(resId = 11).apply { groupName = "AI_Erase" }),
        )
        val container = activity.findViewById<FrameLayout>(R.id.erase_crop_container)
        // The photo is expected as the container's first child.
        assertTrue("the photo shows", container.getChildAt(0) is ImageView)

        activity.findViewById<View>(R.id.erase_replace).performClick()
        idle()
        // The gallery request is read from the activity's for-result queue; the same start also
        // sits in the application's queue, drained below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("the gallery opens for a replacement", pick)
        assertEquals(Router.getInstance().findTarget("/gallery/gallery")?.name, pick.intent.component?.className)
        // receiveResult matches the result to the request through the same intent, with the
        // replacement photo as the gallery's answer.
        shadowOf(activity).receiveResult(
            pick.intent, Activity.RESULT_OK,
            Intent().putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(path = second.path)),
        )
        idle()
        assertTrue(container.getChildAt(0) is ImageView)
        // Drained so generationIntent() sees the generation route first.
        while (shadowOf(app).nextStartedActivity != null) { /* the gallery, already checked */ }

        // Not VIP: the rewarded ad first, then the generation route with the new photo.
        waitFor("the rewarded ad") { adplaceholder.AdPlaceholder.closeShowing() }
        val next = generationIntent()
        assertEquals("tool_erase", next.getStringExtra("face_fusion_from"))
        // Only the replacement goes on, not the first photo.
        assertEquals(listOf(second.path), next.getStringArrayListExtra("intent_photo_path"))
        assertEquals(11, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
    }

    @Test
    fun fullScreenCropReturnsTheCropRectOfTheRatio() {
        val source = photo("full_screen", 600, 800)
        val activity = start(
            "FullScreenCropActivity",
            Intent().putExtra("key_singlegallery_path", source.path).putExtra("template_ratio", Pair(1, 1)),
        )
        bindingOf<FilterPanelBinding2>(activity).imageRight.performClick()
        waitFor("the result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val rect = shadowOf(activity).resultIntent.getParcelableExtra<RectF>("key_crop_image_rect")!!
        // At most 2 px off square, and at least 200 px wide; the 600x800 photo allows a square of
        // up to 600.
        assertTrue("square $rect", kotlin.math.abs(rect.width() - rect.height()) <= 2f && rect.width() >= 200f)
        // Inside the 600x800 photo with 1 px of tolerance on each side.
        assertTrue("inside the photo $rect", rect.left >= -1f && rect.top >= -1f && rect.right <= 601f && rect.bottom <= 801f)
    }

    @Test
    fun headTailCropNewReturnsTheNormalizedAndThePixelRect() {
        val source = photo("head_tail_new")
        val activity = start("HeadTailCropNewActivity", Intent().putExtra("key_singlegallery_path", source.path))
        bindingOf<PreviewPanelBinding>(activity).imageRight.performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        val normalized = result.getParcelableExtra<RectF>("key_normalized_crop_rect")!!
        // Normalized to the photo's size, so right and bottom stay at most 1.
        assertTrue("normalized $normalized", !normalized.isEmpty && normalized.right <= 1f && normalized.bottom <= 1f)
        assertNotNull(result.getParcelableExtra<RectF>("key_crop_image_rect"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun headTailCropReturnsBothImagesWithTheirCrops() {
        val head = photo("head")
        val tail = photo("tail")
        // Only the path list, head then tail, is read back by this test.
        val info = HugProcessInfo(1, "AI_Hug", "hug", emptyList(), "", "", 0, true, arrayListOf(head.path, tail.path), null)
        val activity = start("HeadTailCropActivity", Intent().putExtra("key_dance_info_process", info))
        // The photos load once the screen is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        idle()
        val binding = bindingOf<ConstraintPanelBinding>(activity)
        assertNotNull(binding.firstCard.getChildAt(0))
        assertNotNull(binding.secondCard.getChildAt(0))

        binding.titleText.performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // Both paths come back unchanged, each with its own crop rect.
        assertEquals(head.path, result.getStringExtra("head_image_path"))
        assertEquals(tail.path, result.getStringExtra("tail_image_path"))
        assertNotNull(result.getParcelableExtra<RectF>("head_crop_rect"))
        assertNotNull(result.getParcelableExtra<RectF>("tail_crop_rect"))
    }
}
