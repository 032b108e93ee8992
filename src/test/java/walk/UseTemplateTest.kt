package walk

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.CombineEditActivity
import com.cydelor.edit.LocalAudioListActivity
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.AiPhotoCropComposeAct
import com.cydelor.edit.aiphoto.AiPhotoEraseActivity
import com.cydelor.edit.aiphoto.AiPhotoExpandComposeAct
import com.cydelor.edit.aiphoto.AiPhotoVideoHugComposeAct
import com.cydelor.edit.aiphoto.AiToolVideoHugComposeAct
import com.cydelor.edit.aiphoto.RefToImageEditComposeAct
import com.cydelor.edit.aiphoto.RefToVideoEditComposeAct
import com.cydelor.edit.cloudmusic.CloudMusicListActivity
import com.cydelor.edit.cloudmusic.MusicListViewPager
import com.cydelor.edit.cloudmusic.MusicPlaybackState
import com.cydelor.base.bean.StaticElement
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.edit.filter.FilterActivity
import com.cydelor.edit.filter.MvFilterPhotoLayout
import com.cydelor.edit.save.CombineSaveResActivity
import com.cydelor.edit.save.CombineShareActivity
import com.cydelor.plutussdk.Plutus
import com.cydelor.home.detail.DetailVerticalAct
import com.cydelor.other.setting.feedback.FeedbackActivity
import com.lanbetec.GallerySingleActivity
import com.lanbetec.activity.FaceNoticeActivity
import com.lanbetec.facefusion.CombineTaskActivity
import com.lanbetec.facefusion.PreviewFusionActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.IdRes
import com.cydelor.base.AppSettings2
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import java.io.File

/** From a template or tool on home, by taps through the app's own routes, to its generation (a tall screen shows every row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class UseTemplateTest {
    private val walk = AppWalk()

    /**
     * The empty rule launches nothing itself; it finds the Compose content of the activities
     * AppWalk builds, which onNodeWithText later searches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = walk.stop()

    /** Home -> (by [taps]) the template's detail -> its use button (the ad closed) -> the gallery. */
    private fun toGallery(vararg taps: String): GallerySingleActivity {
        walk.startToHome()
        // Each label is waited for and tapped in order, for example "Portrait" and then "Classic"
        // to reach a template inside a category.
        taps.forEach { walk.tap(it) }
        assertTrue(walk.next() is DetailVerticalAct)
        // v_btn_bg is the detail page's use button; next() closes any ad that shows while it waits
        // for the gallery.
        walk.tapId(com.cydelor.home.R.id.v_btn_bg)
        return walk.next() as GallerySingleActivity
    }

    @Test
    fun aFaceTemplateGoesThroughThePhotoTipsAndThePickToItsPreview() {
        // Puts photo 1, with a detectable face, into the fake MediaStore before the gallery is
        // reached.
        walk.devicePhoto(1)
        toGallery("Sunny Day")
        walk.tap("Photo tips")
        assertTrue(walk.next() is FaceNoticeActivity)
        walk.tapId(gallery.R.id.face_notice_confirm)
        // back() pops the tips screen, restarts the gallery and delivers the tips screen's result
        // before resuming it.
        assertTrue(walk.back() is GallerySingleActivity)

        // Tile 1 rather than 0, because the camera tile comes first where the gallery shows one.
        walk.pickTile(1)
        assertTrue(walk.next() is CombineTaskActivity)
        // Started intents for other classes are discarded until the preview's intent appears.
        val preview = walk.next { it == PreviewFusionActivity::class.java.name }
        val calls = walk.server.requests
        assertTrue(calls.map { it.path }.toString(), calls.any { it.path.contains("Upload") })
        val create = calls.first { it.path.endsWith("requestFaceFusion") }
        // The project id may travel as a query parameter or in the body, so either one passes.
        assertTrue("the template's project id goes out: $create", "p101" in create.query.values || "p101" in create.body)
        assertTrue(File(preview.intent.getStringExtra("fusion_resource_path")!!).isFile)
        assertTrue(File(preview.intent.getStringArrayListExtra("intent_photo_path")!!.single()).isFile)

        // Report: the mail chooser, then back in the app the thank-you dialog.
        val mail = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "mail.Compose" } }
        // Registers one resolvable handler for a mailto SENDTO intent so the report has an app to
        // offer in its chooser.
        shadowOf(walk.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail)
        walk.tapId(R.id.preview_fusion_report)
        // The report button sits in a popup window, not in the activity's view tree, so it is
        // found through the latest popup.
        shadowOf(walk.app).latestPopupWindow.contentView.findViewById<View>(R.id.report_button).performClick()
        walk.waitFor("the mail chooser") { shadowOf(walk.app).nextStartedActivity?.action == Intent.ACTION_CHOOSER }
        walk.idle()
        // Pausing and resuming the preview stands for the user coming back from the mail app; the
        // dialog is checked only after that.
        walk.awayAndBack()
        // Collects the texts of every dialog still showing; the assert passes if any one of them
        // begins with the thank-you text.
        val shown = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { walk.texts(it.window!!.decorView) }
        assertTrue(shown.toString(), shown.any { texts -> texts.any { it.startsWith("Thanks for helping") } })
    }

    @Test
    fun anAigcTemplateGoesFromThePickToItsPreview() {
        walk.devicePhoto(1)
        toGallery("Night City")
        // Confirms the guide dialog shown for this template before the grid is tapped.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(gallery.R.id.racial_guide_confirm).performClick()
        walk.pickTile(1)
        assertTrue(walk.next() is CombineTaskActivity)
        walk.next { it == PreviewFusionActivity::class.java.name }
    }

    @Test
    fun anImageToVideoTemplateOpensTheAiVideoEditor() {
        walk.startToHome()
        // Switches home to the AI Video tab before the template's label is tapped.
        walk.tap("AI Video")
        walk.tap("Dance")
        assertTrue(walk.next() is DetailVerticalAct)
        walk.tapId(com.cydelor.home.R.id.v_btn_bg)
        assertTrue(walk.next() is AiPhotoVideoHugComposeAct)
    }

    /** Home's AI tools tab -> [tool]. */
    private fun openTool(tool: String) {
        walk.startToHome()
        walk.tapId(com.cydelor.home.R.id.flAiTools)
        walk.tap(tool)
    }

    @Test
    fun thePhotoToolsPickAPhotoForTheirEditorWhichGoesOnToTheGeneration() {
        walk.devicePhoto(1)
        // Cleared once, before the loop: the test expects only the first pick, for AI Enhance, to
        // ask, and Allow there to carry on to the later tools.
        AppSettings2.settings.setFacePermissionState(false) // the face photo tip is not agreed yet
        // Each pair maps a tool's label to the editor class that its gallery pick must open.
        for ((tool, editor) in listOf("AI Enhance" to AiPhotoCropComposeAct::class.java,
            "AI Erase" to AiPhotoEraseActivity::class.java, "AI Expand" to AiPhotoExpandComposeAct::class.java)) {
            openTool(tool)
            assertTrue(walk.next() is DetailVerticalAct)
            walk.tapId(com.cydelor.home.R.id.v_btn_bg)
            assertTrue(walk.next() is GallerySingleActivity)
            if (tool == "AI Enhance") {
                // Feedback goes out under the user's id: the device's, which home took at start.
                walk.tap("Feedback")
                val page = walk.next() as FeedbackActivity
                // Filled by id through IdRes; the assert below looks for the device id as "uid" in
                // the request's JSON body.
                page.findViewById<EditText>(IdRes.contentInput).setText("The result is blurry")
                page.findViewById<EditText>(IdRes.emailInput).setText("me@mail.example")
                walk.tapId(IdRes.submitButton)
                walk.waitFor("the feedback") { walk.server.requests.any { it.path == "common/feedback/submit" } }
                val uid = DeviceUtils.getDeviceId(walk.app)
                // The id must be non-empty before its presence in the body counts.
                assertTrue(uid.isNotEmpty() && walk.server.requests.first { it.path == "common/feedback/submit" }.body.contains("\"uid\":\"$uid\""))
                walk.back()
            }
            walk.pickTile(1)
            // The first pick asks once for the face photo tip; Allow takes the pick on.
            if (tool == "AI Enhance") walk.tap("Allow") { ShadowDialog.getLatestDialog().window!!.decorView }
            walk.tapId(gallery.R.id.gallery_confirm)
            val screen = walk.next()
            assertEquals(tool, editor, screen.javaClass)
            // The chosen photo's path reaches the editor as key_singlegallery_path and must name
            // an existing file.
            assertTrue(File(screen.intent.getStringExtra("key_singlegallery_path")!!).isFile)
            if (tool == "AI Expand") {
                // Only AI Expand is driven on to generation, through its Compose Generate node.
                compose.onNodeWithText("Generate").performClick()
                assertTrue(walk.next() is CombineTaskActivity)
            }
            // Ends this run so the next tool starts a fresh walk from the launcher through
            // openTool.
            walk.stop()
        }
    }

    @Test
    fun customAiVideoOpensTheAiToolVideoScreen() {
        openTool("Custom AI Video")
        assertTrue(walk.next() is AiToolVideoHugComposeAct)
    }

    @Test
    fun theRefToolsAskForTheirStyleLists() {
        openTool("Ref to Image")
        assertTrue(walk.next() is RefToImageEditComposeAct)
        walk.waitFor("the image styles") { walk.server.requests.any { it.path.endsWith("qwen/list") } }
        walk.stop()
        openTool("Ref to Video")
        assertTrue(walk.next() is RefToVideoEditComposeAct)
        walk.waitFor("the video styles") { walk.server.requests.any { it.path.endsWith("union/list") } }
    }

    /** The top of [view] on the screen and its bottom. */
    private fun span(view: View): IntRange {
        // getLocationOnScreen fills [x, y], and the range runs from y to y + height exclusive: a
        // view at y 100 that is 50 tall gives 100..149, so last is its bottom row.
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return at[1] until at[1] + view.height
    }

    @Test
    fun anMvTemplateIsMadeInTheEditorWithMusicAndAFilterThenSavedAndShared() {
        walk.devicePhoto(1, face = false)
        walk.devicePhoto(2, face = false)
        toGallery("Portrait", "Classic")
        walk.pickTile(1)
        walk.pickTile(2)
        walk.tapId(gallery.R.id.gallery_confirm)
        assertTrue(walk.next() is CombineTaskActivity)
        // The package comes from the server over HTTPS and is unpacked; the editor opens with both photos.
        val editor = walk.next { it == CombineEditActivity::class.java.name }
        assertTrue(File(walk.app.filesDir, "template/mv201/config.json").isFile)
        assertEquals(2, editor.findViewById<RecyclerView>(R.id.edit_photo_list).adapter!!.itemCount)

        // Cloud music: a song previewed, then unlocked by the rewarded ad.
        walk.tapId(R.id.edit_cloud_music)
        val cloud = walk.next() as CloudMusicListActivity
        val pager = cloud.findViewById<MusicListViewPager>(R.id.music_viewpager)
        walk.waitFor("the server's music") { (pager.adapter?.count ?: 0) == 3 }
        // Retrofit answers on its own thread here (on a device, on the main one), where the list hid its
        // loading view: the window waits for a layout request from the main thread.
        cloud.window.decorView.requestLayout()
        walk.tap("Collection")
        walk.tap("Morning Walk")
        walk.waitFor("the preview") { MusicPlaybackState.isRunning() }
        // Use is looked for only inside the LinearLayout whose first child reads Morning Walk, so
        // that song's row is tapped and not another's.
        walk.tap("Use") { walk.find { it is LinearLayout && (it.getChildAt(0) as? TextView)?.text == "Morning Walk" }!! }
        walk.tapId(R.id.confirmButton)
        // Confirm shows the ad of scene "48"; once closeAds closes it, the music screen finishes
        // with the pick.
        walk.waitFor("the rewarded ad") { Plutus.getInstance().getScene("48").isShowing() }
        AppWalk.closeAds()
        walk.waitFor("the pick") { cloud.isFinishing }
        // back() hands the cloud screen's result to the editor, whose music name then reads the
        // song.
        walk.back()
        assertEquals("Morning Walk", editor.findViewById<TextView>(R.id.edit_music_name).text.toString())

        // Local music: a song on the device, previewed and taken.
        walk.deviceSong("Rain", "/sdcard/Music/rain.mp3")
        walk.tapId(R.id.edit_local_music)
        assertTrue(walk.next() is LocalAudioListActivity)
        walk.tap("Rain")
        walk.tapId(R.id.tv_confirm)
        walk.back()
        assertEquals("Rain", editor.findViewById<TextView>(R.id.edit_music_name).text.toString())

        // A filter past the first one ("Origin") on the first photo alone: the photo row, the
        // filter list and OK sit one below the other.
        walk.tapId(R.id.edit_filter)
        val filter = walk.next() as FilterActivity
        // This tap turns Apply to all off, so the filter goes on the current photo only.
        walk.tap("Apply to all")
        walk.tap("Warm")
        val photos = filter.findViewById<MvFilterPhotoLayout>(R.id.filterPhotoLayout)
        walk.waitFor("the filter") { photos.currentElement?.filter?.englishName == "Warm" }
        val ok = walk.find { it is TextView && it.text == "OK" }!!
        // Checks the vertical order: the photo row's bottom lies above the filter list's top, and
        // the list's bottom lies above the OK button's top.
        assertTrue(span(photos).last < span(filter.findViewById(R.id.filterList)).first && span(filter.findViewById(R.id.filterList)).last < span(ok).first)
        walk.tap("OK")
        walk.back()
        // Reopened, "Apply to all" stays off: the next filter too goes on the first photo alone.
        walk.tapId(R.id.edit_filter)
        val again = walk.next() as FilterActivity
        walk.tap("Cool")
        walk.waitFor("the filter") { again.findViewById<MvFilterPhotoLayout>(R.id.filterPhotoLayout).currentElement?.filter?.englishName == "Cool" }
        walk.tap("OK")
        // The result intent is read before back(); its elementList carries one element per photo.
        val filtered = shadowOf(again).resultIntent.getParcelableArrayListExtra<StaticElement>("elementList")!!
        // Cool replaced Warm on the first photo and the second photo has no filter, which shows
        // that Apply to all stayed off.
        assertEquals(listOf("Cool", null), filtered.map { it.filter?.englishName })
        walk.back()

        // Export, save, share: the result at the top, its channels below it, the recommendations below those.
        walk.tapId(R.id.edit_export)
        assertTrue(walk.next() is CombineSaveResActivity)
        val share = walk.next() as CombineShareActivity
        val result = share.findViewById<RecyclerView>(R.id.thumbnail_list)
        // The first thumbnail gets a drawable only once the saved result has loaded.
        walk.waitFor("the saved result") { (result.findViewHolderForAdapterPosition(0)?.itemView as? ImageView)?.drawable != null }
        val channels = share.findViewById<RecyclerView>(R.id.preview_list)
        assertEquals("Whatsapp", (channels.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        val recommended = share.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(span(result).last < span(channels).first && span(channels).last < span(recommended).first)
    }
}
