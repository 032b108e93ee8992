/*
 * Opens the video crop screen on a path whose duration the Robolectric metadata shadow reports as
 * 10000 ms. It then drags the timeline's right edge and the crop overlay's top-left corner with
 * synthetic touches, confirms, and reads back the activity's result intent. The drags are given in
 * view pixels, so the screen must be laid out first, and the expected values are fractions of the
 * full range and of the overlay size.
 */
package com.cydelor.edit.videocrop

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cydelor.edit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoCropTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Sends one down, one move and one up with the same timestamp, so the move jumps from the
     * start point to the end point in a single step; each event is recycled after dispatch because
     * obtained events come from a pool.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, fromX, fromY),
                Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY))) {
            val event = MotionEvent.obtain(t, t, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun dragsTheRangeAndTheRectAndReturnsThem() {
        val path = "/sdcard/clip.mp4"
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        val intent = Intent(app, VideoCropActivity::class.java).putExtra("video_path", path)
        // visible() attaches the window so the views are measured and laid out; without it the
        // widths checked below would be zero and the drag coordinates would all collapse to 0.
        val activity = Robolectric.buildActivity(VideoCropActivity::class.java, intent).setup().visible().get()
        val timeLine = activity.findViewById<VideoTimeLineLayout>(R.id.timeLineLayout)
        val overlay = activity.findViewById<VideoCropOverlay>(R.id.cropOverlay)
        assertEquals(10000L, timeLine.endMs)
        assertTrue(timeLine.width > 0 && overlay.width > 0)

        drag(timeLine, timeLine.width.toFloat(), 10f, timeLine.width / 2f, 10f)
        drag(overlay, 0f, 0f, overlay.width / 4f, overlay.height / 4f)
        activity.findViewById<View>(R.id.tool_ok).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val data = shadowOf(activity).resultIntent
        assertEquals(0L, data.getLongExtra("clip_start", -1))
        // Dragging the end from the full width to half of it halves the range: 10000 ms × 0.5 =
        // 5000 ms, while the start stays at 0.
        assertEquals(5000L, data.getLongExtra("clip_end", -1))
        val rect = data.getParcelableExtra<RectF>("key_normalized_crop_rect")!!
        assertEquals(0.25f, rect.left, 0.01f)
        assertEquals(0.25f, rect.top, 0.01f)
        assertEquals(1f, rect.right, 0.01f)
        assertEquals(path, data.getStringExtra("video_path"))
    }
}
