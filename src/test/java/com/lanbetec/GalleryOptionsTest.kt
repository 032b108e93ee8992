package com.lanbetec

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.storagesdk.StorageSdk
import com.google.gson.Gson
import gallery.GalleryConfig
import gallery.GalleryLauncher
import gallery.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.Router
import java.io.File
import java.io.FileOutputStream

/** The gallery options a launch picks (com.lanbetec.opt), each through GallerySingleActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class GalleryOptionsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        DoubleClickUtils.clickIntervalMs = 0
        FakeMediaProvider.rows.clear()
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        Router.getInstance().build("/gallery/facecombinetask").target(EditorStandIn::class.java)
        Router.getInstance().build("/gallery/gallery").target(GallerySingleActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the start queued */ }
    }

    private fun idle(times: Int = 30) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** A device photo: with a face, a skin-toned oval on blue; without, all blue. */
    private fun photo(id: Int, face: Boolean): File {
        val file = File(app.cacheDir, "opt_$id.jpg")
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(30, 60, 200))
        if (face) for (x in 20 until 44) for (y in 16 until 48) bitmap.setPixel(x, y, Color.rgb(224, 172, 105))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns._ID, id)
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.BUCKET_ID, "b1")
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera")
            put(MediaStore.MediaColumns.DATE_MODIFIED, 1000L + id)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })
        return file
    }

    private fun open(item: TemplateItem, opt: Int, extra: Intent.() -> Unit = {}): GallerySingleActivity {
        val intent = Intent(app, GallerySingleActivity::class.java)
            .putExtra("key_gallery_template", item).putExtra("key_gallery_opt", opt).apply(extra)
        val activity = Robolectric.buildActivity(GallerySingleActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Taps grid tile [position] (the camera tile first, when there is one). */
    private fun tapTile(activity: Activity, position: Int) {
        val grid = activity.findViewById<RecyclerView>(R.id.gallery_media_grid)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun confirm(activity: Activity) = activity.findViewById<View>(R.id.gallery_confirm)

    private fun waitStarted(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            (shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.let { return it }
            idle(5)
        }
        return null
    }

    private fun template(category: Int) = TemplateItem(resId = 9, category = category)

    @Test
    fun replaceReturnsThePickedPathInTheSlot() {
        photo(1, face = false)
        val activity = open(template(Const.CATEGORY_TYPE_MV), 0) {
            putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(index = 3, oldPath = "old.jpg"))
        }
        tapTile(activity, 0)
        confirm(activity).performClick()
        idle()
        val data = shadowOf(activity).resultIntent.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")!!
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(3, data.index)
        assertTrue(File(data.path).exists())
        // The launch extras go back along.
        assertEquals(9, shadowOf(activity).resultIntent.getParcelableExtra<TemplateItem>("key_gallery_template")!!.resId)
    }

    @Test
    fun singleHandsThePhotoBackAsAlbumList() {
        photo(1, face = false)
        val activity = open(template(Const.CATEGORY_TYPE_MV), 1)
        tapTile(activity, 0)
        confirm(activity).performClick()
        idle()
        val list = shadowOf(activity).resultIntent.getStringArrayListExtra("albumList")!!
        assertEquals(1, list.size)
        assertTrue(File(list[0]).exists())
    }

    @Test
    fun imageSingleGoesOnToTheAiGeneration() {
        photo(1, face = false)
        val activity = open(template(Const.CATEGORY_TYPE_MV), 2)
        tapTile(activity, 1)
        confirm(activity).performClick()
        val next = waitStarted(activity)!!
        assertEquals(EditorStandIn::class.java.name, next.component!!.className)
        assertEquals(1, next.getStringArrayListExtra("intent_photo_path")!!.size)
        assertEquals(9, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
    }

    @Test
    fun faceSingleGoesOnOnlyWithAFace() {
        photo(1, face = false)
        photo(2, face = true)
        val activity = open(template(Const.CATEGORY_FACE_FUSION), 2)
        tapTile(activity, 2) // no face (older photo, second in the grid)
        idle(20)
        assertNull("no face, no jump", shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
        tapTile(activity, 1) // the face
        val next = waitStarted(activity)!!
        assertEquals(EditorStandIn::class.java.name, next.component!!.className)
        assertTrue(File(next.getStringArrayListExtra("intent_photo_path")!!.single()).exists())
    }

    @Test
    fun faceMultiTakesAsManyFacesAsTheTemplate() {
        photo(1, face = true); photo(2, face = true); photo(3, face = true)
        val item = template(Const.CATEGORY_MULTI_FACE_FUSION).apply { maxInputFaceCount = 2 }
        val activity = open(item, 2)
        tapTile(activity, 1)
        assertFalse(confirm(activity).isEnabled)
        tapTile(activity, 2)
        idle(20)
        assertTrue(confirm(activity).isEnabled)
        tapTile(activity, 3) // over the limit: not taken
        idle(20)
        confirm(activity).performClick()
        val next = waitStarted(activity)!!
        assertEquals(2, next.getStringArrayListExtra("intent_photo_path")!!.size)
    }

    @Test
    fun multiGathersPhotosInTheStripAndRemovesThem() {
        photo(1, face = false); photo(2, face = false)
        val extra = Gson().fromJson("{\"resImageNum\":2}", TemplateExtra::class.java)
        val activity = open(template(Const.CATEGORY_TYPE_MV).apply { extraObject = extra }, 2)
        tapTile(activity, 1)
        tapTile(activity, 2)
        val strip = activity.findViewById<ViewGroup>(R.id.gallery_adjust_view)
        assertEquals(2, strip.childCount)
        assertTrue(confirm(activity).isEnabled)
        // The remove mark of the first photo.
        (strip.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(1, strip.childCount)
        assertFalse(confirm(activity).isEnabled)
    }

    @Test
    fun aigcShowsTheRacialGuideOnce() {
        open(template(Const.CATEGORY_AIGC_DRIVEN), 2)
        val guide = ShadowDialog.getLatestDialog()
        assertNotNull(guide.findViewById<View>(R.id.racial_guide_confirm))
        guide.findViewById<View>(R.id.racial_guide_confirm).performClick()
        assertFalse(guide.isShowing)
        ShadowDialog.reset()
        open(template(Const.CATEGORY_AIGC_DRIVEN), 2)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun launcherOpensTheGalleryToReplaceASlot() {
        val editor = Robolectric.buildActivity(EditorStandIn::class.java).setup().get()
        GalleryLauncher.launch(GalleryConfig(0, true, 4, 1, false, false, -1), editor, 576, item = template(Const.CATEGORY_TYPE_MV))
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(GallerySingleActivity::class.java.name, started.intent.component!!.className)
        assertEquals(576, started.requestCode)
        assertEquals(4, started.intent.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")!!.index)
    }
}
