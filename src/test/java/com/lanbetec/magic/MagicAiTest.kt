package com.lanbetec.magic

import android.widget.ImageView
import com.cydelor.base.constance.Const
import com.lanbetec.GallerySingleActivity
import com.lanbetec.activity.aigcroop.AigcRoopOutputActivity
import com.lanbetec.facefusion.FaceAigcActivity
import gallery.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import walk.AppWalk
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * The Magic AI pages by their routes against the server stand-in: the style list -> a style's
 * detail -> a gallery photo -> the AIGC style task -> the result page showing the image made from
 * that photo; then, the server failing, the page that opens the list shows the cached list.
 */
@RunWith(RobolectricTestRunner::class)
class MagicAiTest {
    private val walk = AppWalk()

    @After
    fun stop() = walk.stop()

    @Test
    fun aStyleMadeOnAPhotoReachesItsResultAndTheListStaysCachedWhenTheServerFails() {
        walk.devicePhoto(1, face = false)
        walk.startHost()
        walk.server.pollsBeforeDone = 0
        assertTrue(walk.open("/gallery/magicstyle") is MagicAiStyleActivity)
        walk.tap("Oil Painting")
        assertTrue(walk.next() is MagicAiStyleDetailActivity)
        walk.waitFor("the detail image") { (walk.find { it is ImageView } as ImageView).drawable != null }
        walk.tap(walk.app.getString(R.string.ai_tool_generate))

        // The gallery stays open for the pick, which comes back to the detail.
        val gallery = walk.next()
        assertTrue(gallery is GallerySingleActivity && !gallery.isFinishing)
        walk.pickTile(0)
        walk.tapId(R.id.gallery_confirm)
        assertTrue(walk.back() is MagicAiStyleDetailActivity)
        val aigc = walk.next()
        assertTrue(aigc is FaceAigcActivity && aigc.intent.getBooleanExtra(Const.ARG_FROM_FACEAIGC_CHOOSE_STYLE, false))
        val result = walk.next()
        assertTrue(result is AigcRoopOutputActivity)
        assertTrue(walk.server.requests.any { it.path.contains("AiStyle") && it.body.contains("\\\"styleId\\\":\\\"3\\\"") })
        assertTrue(result.intent.getBooleanExtra(Const.ARG_FROM_FACEAIGC_RESULT, false))
        val made = ImageIO.read(File(result.intent.getStringExtra("fusion_resource_path")!!)).getRGB(32, 32)
        listOf(16 to 30, 8 to 60, 0 to 200).forEach { (shift, value) -> assertTrue(abs((made shr shift and 0xFF) - value) < 20) }
        walk.waitFor("the result image") { (walk.find { it is ImageView } as ImageView).drawable != null }

        walk.server.failNext("getStyleTemplates", 500)
        assertTrue(walk.open("/gallery/magiccreation") is MagicAiCreationActivity)
        walk.tap(walk.app.getString(R.string.crop_style_title))
        assertTrue(walk.next() is MagicAiStyleActivity)
        walk.waitFor("the failed list call") { walk.server.requests.count { it.path.endsWith("getStyleTemplates") } == 2 }
        walk.idle()
        assertTrue(walk.texts().containsAll(listOf("Anime", "Oil Painting")))
    }
}
