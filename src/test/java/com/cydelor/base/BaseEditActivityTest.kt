/*
 * Runs a minimal BaseEditActivity subclass through Robolectric's lifecycle to check two things:
 * its system-UI flag helpers, and its gone and destroyed flags at each step from finish() to
 * onDestroy.
 */
package com.cydelor.base

import android.view.View
import androidx.appcompat.R as AppCompatR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseEditActivityTest {
    class Screen : BaseEditActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // The AppCompat theme is set before super.onCreate, where the base activity's own
            // setup runs.
            setTheme(AppCompatR.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun fullscreenStatesAndTheLifeStates() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        val decor = screen.window.decorView
        // Right after setup the fullscreen flag is clear.
        assertEquals(0, decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        screen.fullscreenImplyShowStateWithDeepStatus()
        // The bitwise and is nonzero only when the light-status-bar flag is set on the decor view.
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        screen.fullscreenImplyHideState()
        assertTrue(decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)

        assertFalse(screen.isActivityGone())
        // The finish animation is turned off before finish() is called.
        screen.setFinishAnim(false)
        screen.finish()
        assertTrue(screen.isActivityGone())
        // finish() alone makes the activity gone but not destroyed; only controller.destroy() runs
        // onDestroy and sets the second flag.
        assertFalse(screen.isActivityDestroyed())
        controller.destroy()
        assertTrue(screen.isActivityDestroyed())
    }
}
