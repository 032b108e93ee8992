/*
 * Resolves five gallery paths through the Router singleton and checks that each one maps to its
 * activity class, covering the task, preview, output, style and pre-edit screens.
 */
package com.lanbetec.facefusion

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lanbetec.activity.aigcroop.AigcRoopOutputActivity
import com.lanbetec.magic.MagicAiStyleActivity
import com.lanbetec.preload.ComponentTaskActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import router.Router

/** The gallery route table, as the app loads it at start. */
@RunWith(RobolectricTestRunner::class)
class FaceFusionRouteTest {
    @Test
    fun galleryTableRoutesGenerationPreviewAndTheOtherScreens() {
        // The application context is fetched first so the application exists before the router is
        // queried; the returned value is not used.
        ApplicationProvider.getApplicationContext<Application>()
        val router = Router.getInstance()
        assertEquals(CombineTaskActivity::class.java, router.findTarget("/gallery/facecombinetask"))
        assertEquals(PreviewFusionActivity::class.java, router.findTarget("/gallery/fusionpreview"))
        assertEquals(AigcRoopOutputActivity::class.java, router.findTarget("/gallery/aigcroopresult"))
        assertEquals(MagicAiStyleActivity::class.java, router.findTarget("/gallery/magicstyle"))
        assertEquals(ComponentTaskActivity::class.java, router.findTarget("/gallery/preedit"))
    }
}
