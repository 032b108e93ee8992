package walk

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.aiphoto.AiPhotoCropComposeAct
import com.cydelor.edit.aiphoto.AiPhotoEraseActivity
import com.cydelor.edit.aiphoto.AiPhotoExpandComposeAct
import com.cydelor.edit.aiphoto.AiPhotoVideoHugComposeAct
import com.cydelor.edit.aiphoto.AiToolVideoHugComposeAct
import com.cydelor.edit.aiphoto.RefToImageEditComposeAct
import com.cydelor.edit.aiphoto.RefToVideoEditComposeAct
import com.cydelor.home.detail.DetailVerticalAct
import com.lanbetec.GallerySingleActivity
import com.lanbetec.activity.FaceNoticeActivity
import com.lanbetec.facefusion.CombineTaskActivity
import com.lanbetec.facefusion.PreviewFusionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** From a template or tool on home, by taps through the app's own routes, to its generation (a tall screen shows every row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class UseTemplateTest {
    private val walk = AppWalk()

    @After
    fun stop() = walk.stop()

    /** Taps the gallery's tile [position] (the camera tile comes first). */
    private fun pickTile(position: Int) {
        val grid = walk.activity.findViewById<RecyclerView>(gallery.R.id.gallery_media_grid)
        walk.waitFor("the gallery's photos") { (grid.adapter?.itemCount ?: 0) > position }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        walk.idle()
    }

    /** Home -> the template's detail -> its use button (the ad closed) -> the gallery. */
    private fun toGallery(template: String): GallerySingleActivity {
        walk.startToHome()
        walk.tap(template)
        assertTrue(walk.next() is DetailVerticalAct)
        walk.tapId(com.cydelor.home.R.id.v_btn_bg)
        return walk.next() as GallerySingleActivity
    }

    @Test
    fun aFaceTemplateGoesThroughThePhotoTipsAndThePickToItsPreview() {
        walk.devicePhoto(1)
        toGallery("Sunny Day")
        walk.tap("Photo tips")
        assertTrue(walk.next() is FaceNoticeActivity)
        walk.tapId(gallery.R.id.face_notice_confirm)
        assertTrue(walk.back() is GallerySingleActivity)

        pickTile(1)
        assertTrue(walk.next() is CombineTaskActivity)
        val preview = walk.next { it == PreviewFusionActivity::class.java.name }
        val calls = walk.server.requests
        assertTrue(calls.map { it.path }.toString(), calls.any { it.path.contains("Upload") })
        val create = calls.first { it.path.endsWith("requestFaceFusion") }
        assertTrue("the template's project id goes out: $create", "p101" in create.query.values || "p101" in create.body)
        assertTrue(File(preview.intent.getStringExtra("fusion_resource_path")!!).isFile)
        assertTrue(File(preview.intent.getStringArrayListExtra("intent_photo_path")!!.single()).isFile)
    }

    @Test
    fun anAigcTemplateGoesFromThePickToItsPreview() {
        walk.devicePhoto(1)
        toGallery("Night City")
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(gallery.R.id.racial_guide_confirm).performClick()
        pickTile(1)
        assertTrue(walk.next() is CombineTaskActivity)
        walk.next { it == PreviewFusionActivity::class.java.name }
    }

    @Test
    fun anImageToVideoTemplateOpensTheAiVideoEditor() {
        walk.startToHome()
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
    fun thePhotoToolsPickAPhotoForTheirEditor() {
        walk.devicePhoto(1)
        for ((tool, editor) in listOf("AI Enhance" to AiPhotoCropComposeAct::class.java,
            "AI Erase" to AiPhotoEraseActivity::class.java, "AI Expand" to AiPhotoExpandComposeAct::class.java)) {
            openTool(tool)
            assertTrue(walk.next() is DetailVerticalAct)
            walk.tapId(com.cydelor.home.R.id.v_btn_bg)
            assertTrue(walk.next() is GallerySingleActivity)
            pickTile(1)
            walk.tapId(gallery.R.id.gallery_confirm)
            val screen = walk.next()
            assertEquals(tool, editor, screen.javaClass)
            assertTrue(File(screen.intent.getStringExtra("key_singlegallery_path")!!).isFile)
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
}
