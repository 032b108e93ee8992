package walk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.MotionEvent
import android.view.View
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.edit.R
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.google.gson.Gson
import com.lanbetec.GallerySingleActivity
import navigation.TemplateNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import router.Router

/** The view-based AI video editor, opened by its route as the app opens the AI video editor. */
@RunWith(RobolectricTestRunner::class)
class AiVideoEditorTest {
    private val walk = AppWalk()

    @After
    fun stop() = walk.stop()

    @Test
    fun aPhotoPickedAndCroppedAtTheRatioGoesOnToTheGeneration() {
        // A photo the size a camera takes (a crop keeps at least 200 px a side).
        walk.devicePhoto(1).outputStream().use { Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        walk.startToHome()
        // An AI video template that takes one photo and has no last frame: the ratio row shows, 9:16 first.
        val item = TemplateItem(resId = 301, category = 106).apply {
            groupName = "AI_Video_Templates"
            extraObject = Gson().fromJson("""{"frame":true}""", TemplateExtra::class.java)
        }
        walk.open("/edit/aiphotograph_ai_video_edit_original") { extras.putAll(TemplateNavigator.postcard(item).extras) }
        walk.tapId(R.id.editFrameSix)
        assertTrue(walk.next() is GallerySingleActivity)
        walk.pickTile(0)
        walk.tap("Next")
        walk.back()
        walk.tapId(R.id.editFrameSix)
        val crop = walk.next()
        assertEquals("FullScreenCropActivity", crop.javaClass.simpleName)
        // The window's corner drags inward, the window keeping the ratio; Confirm takes the crop.
        val (right, bottom) = Edge.RIGHT.coordinate to Edge.BOTTOM.coordinate
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f).forEach { (action, by) ->
            crop.findViewById<View>(R.id.crop_window).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, right - 2 - by, bottom - 2 - by, 0))
        }
        assertTrue("the corner drag is taken", Edge.RIGHT.coordinate < right - 20)
        walk.tapId(R.id.previewImageRight)
        walk.waitFor("the crop") { crop.isFinishing }
        walk.back()
        walk.tapId(R.id.editFrameMain)

        val next = walk.next()
        assertEquals(Router.getInstance().findTarget("/gallery/facecombinetask"), next.javaClass)
        // The photo, cropped at 9:16.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(next.intent.getStringArrayListExtra("intent_photo_path")!!.single(), bounds)
        assertEquals(9f / 16, bounds.outWidth.toFloat() / bounds.outHeight, 0.02f)
    }
}
