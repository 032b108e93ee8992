/*
 * Exercises CropImageView with solid red bitmaps in a 600 x 800 view. It covers fixed-ratio
 * windows, mapping between view and bitmap pixels, saving a crop through ImageUtil, and corner
 * drags on the view's CropWindowView. The window's sides live in the Edge enum, whose constants
 * are shared by every view, so the tests read and set them directly and each new view overwrites
 * them.
 */
package com.cydelor.edit

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import com.cydelor.editor.util.ImageUtil
import cropper.CropRectUtil
import cropper.PaintUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import overlay.CropWindowView

@RunWith(RobolectricTestRunner::class)
class CropImageViewTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Builds a view that holds the bitmap and lays it out at an exact size, so the crop window has
     * a drawn image to sit on.
     */
    private fun laidOut(bitmap: Bitmap, width: Int = 600, height: Int = 800) = CropImageView(app).apply {
        setImageBitmap(bitmap)
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    private fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.RED)
    }

    @Test
    fun cropsToTheChosenRatioAndSavesTheCrop() {
        val view = laidOut(bitmap(1200, 900))
        view.setFixedAspectRatio(true)
        view.setAspectRatio(9, 16)
        // The rect is in bitmap pixels. A 9:16 window 1200 wide would need 2133 rows, so the
        // 900-pixel height is the limit and the width is 900 x 9 / 16 = 506.25.
        val rect = view.transformRectF!!
        // The largest 9:16 window in a 1200 x 900 image is 506 x 900, centred.
        assertEquals(9f / 16f, rect.width() / rect.height(), 0.01f)
        assertEquals(900f, rect.height(), 2f)
        assertEquals(600f, rect.centerX(), 2f)

        val cropped = view.croppedImage!!
        assertEquals(9f / 16f, cropped.width / cropped.height.toFloat(), 0.01f)

        // saveBitmap returns a name, not a path. getCacheFile turns the name back into a File, and
        // gives null for a name with no file.
        val name = ImageUtil.saveBitmap(app, cropped, "png", 100)
        val file = ImageUtil.getCacheFile(app, name)!!
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        assertEquals(cropped.width, options.outWidth)
        assertEquals(cropped.height, options.outHeight)
        assertEquals(file, ImageUtil.getFile(app, file.absolutePath))
        assertNull(ImageUtil.getCacheFile(app, "missing.png"))
    }

    @Test
    fun freeWindowMapsBetweenViewAndBitmap() {
        val bitmap = bitmap(1000, 500)
        val view = laidOut(bitmap)
        view.setFixedAspectRatio(false)
        // The free window starts on the whole image.
        val whole = view.transformRectF!!
        assertEquals(1000f, whole.width(), 2f)
        assertEquals(500f, whole.height(), 2f)

        // A window set in view pixels (as the editors set Edge) comes back in bitmap pixels.
        val drawn = CropRectUtil.getBitmapRect(bitmap, view, PaintUtil.newBorderPaint(app).strokeWidth)
        val scale = bitmap.width / drawn.width()
        Edge.LEFT.coordinate = drawn.left + 100 / scale
        Edge.TOP.coordinate = drawn.top + 50 / scale
        Edge.RIGHT.coordinate = drawn.left + 600 / scale
        Edge.BOTTOM.coordinate = drawn.top + 450 / scale
        val rect = view.transformRectF!!
        assertEquals(RectF(100f, 50f, 600f, 450f).left, rect.left, 1f)
        assertEquals(450f, rect.bottom, 1f)

        // Normalized rects are fractions of the bitmap, so half of the 500-pixel height gives the
        // 250-pixel crop height checked below.
        view.cropNormalizedRect = RectF(0.5f, 0f, 1f, 0.5f)
        val normal = view.cropNormalizedRect!!
        assertEquals(0.5f, normal.left, 0.01f)
        assertEquals(0.5f, normal.bottom, 0.01f)
        assertEquals(250f, view.cropRect!!.height(), 2f)
    }

    @Test
    fun draggingACornerKeepsAFixedRatioInsideTheImage() {
        val view = laidOut(bitmap(800, 800))
        view.setFixedAspectRatio(true)
        view.setAspectRatio(1, 1)
        val window = view.findViewById<CropWindowView>(R.id.crop_window)
        assertNotNull(window)
        val startRight = Edge.RIGHT.coordinate
        val startBottom = Edge.BOTTOM.coordinate
        // Builds one event per call, with matching down and event times, and sends it straight to
        // the window.
        fun touch(action: Int, x: Float, y: Float) {
            val now = SystemClock.uptimeMillis()
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        // Drag the bottom-right corner up and left by 200 px.
        touch(MotionEvent.ACTION_DOWN, startRight, startBottom)
        // The move is 200 px left but only 100 px up, so equal width and height afterwards come
        // from the fixed 1:1 ratio, not from the drag.
        touch(MotionEvent.ACTION_MOVE, startRight - 200, startBottom - 100)
        touch(MotionEvent.ACTION_UP, startRight - 200, startBottom - 100)
        assertEquals(Edge.getWidth(), Edge.getHeight(), 0.5f)
        assertTrue(Edge.RIGHT.coordinate < startRight)

        // With touch off the window stays where it is.
        view.setCropTouchEnabled(false)
        // With touch disabled, a drag from the window's centre to the origin must leave the left
        // edge exactly where it was.
        val left = Edge.LEFT.coordinate
        touch(MotionEvent.ACTION_DOWN, (Edge.LEFT.coordinate + Edge.RIGHT.coordinate) / 2, (Edge.TOP.coordinate + Edge.BOTTOM.coordinate) / 2)
        touch(MotionEvent.ACTION_MOVE, 0f, 0f)
        assertEquals(left, Edge.LEFT.coordinate, 0f)
    }
}
