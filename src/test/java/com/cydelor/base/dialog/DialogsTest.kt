/*
 * Puts three base UI pieces on a Robolectric AppCompatActivity: IconDialog with its text and
 * positive callback, ToastUtil with both a plain string and a string resource, and
 * FaceFusionProgressView with its tips and percentage driven by setters.
 */
package com.cydelor.base.dialog

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cydelor.base.R
import com.cydelor.base.view.FaceFusionProgressView
import com.cydelor.common.utils.ToastUtils as ToastUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private fun startActivity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup() runs onCreate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        return controller.setup().get()
    }

    @Test
    fun iconDialogShowsItsTextAndReportsThePositiveButton() {
        val activity = startActivity()
        val dialog = IconDialog("Delete this draft?", activity)
        var positive = 0
        var negative = 0
        dialog.listener = object : IconDialog.IconDialogListener {
            override fun onNegative() {
                negative++
            }

            override fun onPositive() {
                positive++
            }
        }
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals("Delete this draft?", dialog.findViewById<TextView>(R.id.tv_content).text.toString())

        // A click on the positive button must call onPositive exactly once, must not call
        // onNegative, and must close the dialog.
        dialog.findViewById<TextView>(R.id.btn_positive).performClick()

        assertEquals(1, positive)
        assertEquals(0, negative)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun toastUtilShowShowsTheText() {
        val activity = startActivity()
        ToastUtil.show(activity, "Saved to gallery")
        // ShadowToast keeps the text of the most recent toast, so each call is checked right after
        // it is made.
        assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast())

        ToastUtil.show(activity, R.string.dislike_success)
        // The resource id form must show the same text that the activity resolves for that id.
        assertEquals(activity.getString(R.string.dislike_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun faceFusionProgressFollowsItsLiveDataThroughTheDataBinding() {
        val activity = startActivity()
        val view = FaceFusionProgressView(activity, null)
        activity.setContentView(view)
        // The activity is passed as the owner before any value is set. The main looper is then
        // idled so that the updates reach the TextViews.
        view.setOwner(activity)
        view.setTips("Blending faces")
        view.setProgress(40)
        ShadowLooper.idleMainLooper()
        val tips = view.findViewById<TextView>(R.id.tv_tips)
        assertEquals("Blending faces", tips.text.toString())
        // A progress value of 40 is shown as "40%".
        assertEquals("40%", view.findViewById<TextView>(R.id.tv_progress).text.toString())

        view.setProgress(100)
        ShadowLooper.idleMainLooper()
        // At 100 the tips text is replaced with the face_fusion_success string.
        assertEquals(activity.getString(R.string.face_fusion_success), tips.text.toString())
    }
}
