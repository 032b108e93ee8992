package walk

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.edit.aiphoto.AiToolVideoHugComposeAct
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
import java.io.File

/** From a template or tool on home, by taps through the app's own routes, to its generation. */
@RunWith(RobolectricTestRunner::class)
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
        val photo = walk.devicePhoto(1)
        toGallery("Sunny Day")
        walk.tap("Photo tips")
        assertTrue(walk.next() is FaceNoticeActivity)
        walk.tapId(gallery.R.id.face_notice_confirm)
        assertTrue(walk.back() is GallerySingleActivity)

        pickTile(1)
        assertTrue(walk.next() is CombineTaskActivity)
        val preview = walk.next { it == PreviewFusionActivity::class.java.name }
        val paths = walk.server.requests.map { it.path }
        assertTrue(paths.toString(), paths.any { it.contains("upload") })
        assertTrue(File(preview.intent.getStringExtra("fusion_resource_path")!!).isFile)
        assertEquals(arrayListOf(photo.path), preview.intent.getStringArrayListExtra("intent_photo_path"))
    }
}
