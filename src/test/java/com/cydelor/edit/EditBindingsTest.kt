/*
 * Inflates the edit module's generated bindings and checks by reflection that every public view
 * field is filled, including the fields of nested bindings. Bindings are loaded by class name and
 * inflated through whichever static inflate overload they offer. A few bind to layouts inflated by
 * hand, and the data bindings are built from inflated roots with null as their first argument. A
 * last test checks that paired resource id names hold equal values.
 */
package com.cydelor.edit

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import app.edit.binding.MusicPanelBinding
import app.edit.binding.RelativeImagesBindingImpl
import app.edit.binding.TextViewsBindingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class EditBindingsTest {
    /**
     * An AppCompat theme wraps the application context, so layouts that use AppCompat widgets and
     * theme attributes can inflate.
     */
    private val context = ContextThemeWrapper(
        ApplicationProvider.getApplicationContext<Application>(), R.style.Theme_AppCompat_Light_NoActionBar
    )
    private val inflater = LayoutInflater.from(context)

    /** Every public view field (and every included binding's) is set. */
    private fun assertAllBound(binding: Any, name: String) {
        // Class.fields lists public fields only, inherited ones included. Static ones are skipped,
        // and any value that is itself a ViewBinding is checked the same way, with its field name
        // appended to the path shown on failure.
        binding.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) }.forEach { field ->
            val value = field.get(binding)
            assertNotNull("$name.${field.name}", value)
            if (value is ViewBinding) assertAllBound(value, "$name.${field.name}")
        }
    }

    private fun viewBinding(name: String): ViewBinding {
        val cls = Class.forName("app.edit.binding.$name")
        val parent = FrameLayout(context)
        // The three-argument inflate takes an attach flag, passed as false so the parent stays
        // empty. A null receiver works here because the generated inflate methods are static.
        cls.methods.firstOrNull { it.name.startsWith("inflate") && it.parameterTypes.size == 3 }?.let {
            return it.invoke(null, inflater, parent, false) as ViewBinding
        }
        // The merge layouts inflate into their parent, which becomes the root.
        return cls.getMethod("inflate", LayoutInflater::class.java, android.view.ViewGroup::class.java)
            .invoke(null, inflater, parent) as ViewBinding
    }

    @Test
    fun everyBindingInflatesItsLayoutAndBindsEveryView() {
        val inflated = listOf(
            "AddImageCropBinding", "AiExpandBinding", "AnimatedOverlayBinding", "BadgeItemBinding", "ConstraintImageBinding",
            "ConstraintPanelBinding", "ConstraintRoundedBinding", "CropViewBinding", "EditBinding", "EditPanelBinding",
            "EditorPanelBinding2", "FilterPanelBinding", "FilterPanelBinding2", "FrameImageBinding", "FrameTextBinding",
            "ImageItemBinding", "ImageStripBinding", "ImageTextBinding", "LinearSeekBarBinding", "MusicItemBinding",
            "PanelBinding", "PlayerOverlayBinding", "PreviewPanelBinding", "ProcessBarItemBinding", "ProgressBinding",
            "ProgressItemBinding", "RadiusCardBinding", "RecyclerBinding", "RecyclerListBinding2", "StickerItemBinding",
            "ThumbnailItemBinding", "AiPhotoCropBinding", "ActivityBinding",
        )
        inflated.forEach { name -> assertAllBound(viewBinding(name), name) }

        // The ratio panels a ViewStub inflates, bound by the bindings that offer bind only.
        val list = inflater.inflate(R.layout.layout_ai_tool_ratio_panel, null)
        assertAllBound(app.edit.binding.RecyclerListBinding.bind(list), "RecyclerListBinding")
        val panel = inflater.inflate(R.layout.layout_template_ratio_panel, null)
        assertAllBound(app.edit.binding.ListPanelBinding.bind(panel), "ListPanelBinding")
    }

    @Test
    fun dataBindingsFindTheirViewsByTagAndId() {
        // The data binding classes are constructed directly from inflated roots. MusicPanelBinding
        // takes its roots as an array.
        val music = inflater.inflate(LayoutIds.layout_music_panel, FrameLayout(context), false)
        val musicBinding = MusicPanelBinding(null, arrayOf(music))
        assertAllBound(musicBinding, "MusicPanelBinding")
        val popup = inflater.inflate(LayoutIds.layout_combine_editor_popwindow, FrameLayout(context), false)
        assertAllBound(TextViewsBindingImpl(null, popup), "TextViewsBindingImpl")
        val photo = inflater.inflate(LayoutIds.layout_filter_photo_item, FrameLayout(context), false)
        assertAllBound(RelativeImagesBindingImpl(null, photo), "RelativeImagesBindingImpl")

        // The panel's first two images hand their clicks to the panel's listener.
        val panel = com.cydelor.edit.view.MusicPanel(context)
        val clicks = mutableListOf<String>()
        panel.listener = object : com.cydelor.edit.view.MusicPanel.OnMusicPanelClickListener {
            override fun onFirstImageClick() { clicks.add("first") }
            override fun onSecondImageClick() { clicks.add("second") }
        }
        // Setting the panel and executing pending bindings attaches the click handlers. Clicking
        // in reverse order shows that each image calls its own method rather than both calling
        // one.
        musicBinding.setMusicPanel(panel)
        musicBinding.executePendingBindings()
        musicBinding.secondImage.performClick()
        musicBinding.firstImage.performClick()
        assertEquals(listOf("second", "first"), clicks)
    }

    @Test
    fun heldIdsKeepTheirValues() {
        // The readable names take the values ResourceIds and EditResourceIds hold (res/values/public.xml).
        assertEquals(ResourceIds.idLowerA, ResourceIds.aiExpandView)
        assertEquals(EditResourceIds.resId7f0800a0, EditResourceIds.badgeIcon)
        // The layout's badge view is found through ResourceIds.badge_icon, so that id matches the
        // inflated view.
        val view = inflater.inflate(LayoutIds.badge_item, FrameLayout(context), false)
        assertNotNull(view.findViewById<View>(ResourceIds.badge_icon))
    }
}
