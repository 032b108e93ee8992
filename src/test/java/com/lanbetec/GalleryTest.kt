/*
 * Tests the single-photo gallery screen, GallerySingleActivity, against a MediaStore served by
 * FakeMediaProvider; each test inserts the provider's rows through photo(). Robolectric registers
 * the provider under MediaStore.AUTHORITY. The router sends the screens the gallery opens next to
 * EditorStandIn or FaceNoticeActivity, and each test then reads the started intent or the set
 * result and checks its extras. The grid lists the newest photo first, and with opt 2 a camera
 * tile takes position 0, so photos start at 1. Tests vary opt and the template category to reach
 * the replace, list-return, AI-generation, face and multi-photo paths.
 */
package com.lanbetec

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.AppSettings2
import com.cydelor.base.IdRes
import com.cydelor.base.StringRes
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.storagesdk.StorageSdk
import com.lanbetec.activity.FaceNoticeActivity
import com.lanbetec.camera.CameraActivity
import gallery.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import gallery.GalleryLauncher
import gallery.GalleryConfig
import com.google.gson.Gson
import com.cydelor.base.constance.Const
import com.cydelor.base.bean.TemplateExtra
import android.graphics.Color
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import router.Router
import java.io.File
import java.io.FileOutputStream

/** The MediaStore of the device: rows the test inserts into MediaStore.Images. */
class FakeMediaProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Keeps the values as a row and returns uri with its _ID appended, so id 3 gives …/3; the
     * values must carry _ID.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!)
        return Uri.withAppendedPath(uri, values.getAsInteger(MediaStore.MediaColumns._ID).toString())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        // With no projection, the cursor has only _ID and DATA; a projected column that a row
        // lacks is filled with null.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        // Only image URIs return rows. selection, selectionArgs and sortOrder are not applied, so
        // every inserted image comes back.
        if (uri.toString().contains("images")) {
            // Newest first by DATE_MODIFIED: photos 1, 2 and 3 are stored at 1001, 1002 and 1003
            // and come back as 3, 2, 1.
            rows.sortedByDescending { it.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED) }
                .forEach { row -> cursor.addRow(columns.map { row.get(it) }.toTypedArray()) }
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /**
         * Shared by every provider instance and by every test in the JVM; start() clears it.
         */
        val rows = mutableListOf<ContentValues>()

        /** A device photo [id] in [album]; with [face], a skin-toned patch on blue (what the face-detect stand-in finds). */
        fun photo(context: Context, id: Int, album: String = "Camera", bucketId: String = "b1", face: Boolean = false): File {
            // A 64×64 bitmap saved as JPEG at quality 95 in the cache dir; the face patch covers x
            // 20–43 and y 16–47, 24×32 pixels.
            val file = File(context.cacheDir, "photo_$id.jpg")
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.rgb(30, 60, 200))
            if (face) for (x in 20 until 44) for (y in 16 until 48) bitmap.setPixel(x, y, Color.rgb(224, 172, 105))
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            // Goes through the content resolver, so the row lands in FakeMediaProvider once
            // start() has registered it.
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns._ID, id)
                put(MediaStore.MediaColumns.DATA, file.path)
                put(MediaStore.MediaColumns.BUCKET_ID, bucketId)
                put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, album)
                // DATE_MODIFIED is 1000 + id, so a higher id is a newer photo and sorts earlier in
                // the grid.
                put(MediaStore.MediaColumns.DATE_MODIFIED, 1000L + id)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            })
            return file
        }
    }
}

/** Stands in for the screens the gallery hands on to: the test checks the hand-on. */
class EditorStandIn : Activity()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class GalleryTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun start() {
        AppContextHolder.init(app)
        StorageSdk.init(app)
        DoubleClickUtils.clickIntervalMs = 0
        FakeMediaProvider.rows.clear()
        // Registers the provider for MediaStore's authority, so the gallery's image queries read
        // these rows.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // The editor and face-task routes go to EditorStandIn, so the test reads their intents
        // without those screens' logic; the gallery route maps to GallerySingleActivity, the class
        // the launcher test expects.
        Router.getInstance().build("/edit/aiphotopreview").target(EditorStandIn::class.java)
        Router.getInstance().build("/gallery/facenotice").target(FaceNoticeActivity::class.java)
        Router.getInstance().build("/gallery/facecombinetask").target(EditorStandIn::class.java)
        Router.getInstance().build("/gallery/gallery").target(GallerySingleActivity::class.java)
        // Empties the queued starts, so later reads see only the test's own.
        while (shadowOf(app).nextStartedActivity != null) { /* drop what the start queued */ }
        // A fresh install: the user has not agreed to the face photo tip yet.
        AppSettings2.settings.setFacePermissionState(false)
    }

    /**
     * Grants the newer media permissions, the older storage one and CAMERA; the permission-tip
     * test and the launcher test do without it.
     */
    private fun grantAll() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
    )

    /**
     * 30 rounds × 20 ms sleep, about 600 ms of waiting by default.
     */
    private fun idle(times: Int = 30) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun photo(id: Int, album: String = "Camera", bucketId: String = "b1", face: Boolean = false): File =
        FakeMediaProvider.photo(app, id, album, bucketId, face)

    /**
     * resId 7 with group AI_Enhance; the AI Enhance pick test expects 7 back in key_mv_entry_info.
     */
    private fun enhanceTemplate() = TemplateItem(resId = 7).apply { groupName = "AI_Enhance" }

    /**
     * opt picks the mode: in these tests 0 returns the replace data, 1 returns albumList and 2
     * goes on to the next screen.
     */
    private fun galleryIntent(opt: Int) = Intent(app, GallerySingleActivity::class.java)
        .putExtra("key_gallery_template", enhanceTemplate())
        .putExtra("key_gallery_opt", opt)

    private fun open(intent: Intent): GallerySingleActivity {
        val activity = Robolectric.buildActivity(GallerySingleActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Collects the text of every TextView depth first, visible or not.
     */
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.gallery_media_grid)

    /** Taps grid tile [position] (header tiles first). */
    private fun tapTile(activity: Activity, position: Int) {
        val grid = grid(activity)
        // The grid is measured and laid out at 1080×1920 so it binds view holders; without a
        // layout, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        val holder = grid.findViewHolderForAdapterPosition(position)
        assertNotNull("tile $position is laid out", holder)
        holder!!.itemView.performClick()
        idle()
    }

    @Test
    fun listsDevicePhotosGroupedByAlbum() {
        grantAll()
        photo(1, "Camera", "b1"); photo(2, "Camera", "b1"); photo(3, "Screenshots", "b2")
        // opt 2 with three photos in two albums.
        val activity = open(galleryIntent(2))
        // The camera tile and the three photos.
        assertEquals(4, grid(activity).adapter!!.itemCount)
        // The album picker opens by clicking the title's parent, not the title itself.
        activity.findViewById<TextView>(R.id.gallery_top_title).let { (it.parent as View).performClick() }
        idle()
        // Screenshots holds photo 3 (1003), while Camera's newest is photo 2 (1002), so
        // Screenshots lists first.
        val folders = activity.findViewById<RecyclerView>(R.id.gallery_folder_list)
        assertEquals(View.VISIBLE, folders.visibility)
        // Laid out like the grid, so its holders exist for the text read and the tap.
        folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        folders.layout(0, 0, 1080, 1920)
        // Albums in the order of their newest photo.
        assertEquals(listOf("Screenshots (1)", "Camera (2)"), texts(folders))
        // Opening an album shows its photos only.
        folders.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // Camera
        idle()
        // Choosing an album hides the folder list again.
        assertEquals(View.GONE, folders.visibility)
        assertEquals(1 + 2, grid(activity).adapter!!.itemCount) // the camera tile and the two Camera photos
    }

    @Test
    fun pickForAiEnhanceOpensItsEditorWithThePath() {
        grantAll()
        photo(1, "Camera", "b1")
        val activity = open(galleryIntent(2))
        val confirm = activity.findViewById<View>(R.id.gallery_confirm)
        // Nothing is picked yet, so confirm starts disabled.
        assertTrue(!confirm.isEnabled)
        // Position 1 is photo 1, right after the camera tile.
        tapTile(activity, 1)
        // The first pick asks for the face photo tip; Allow takes the pick on.
        assertFalse(confirm.isEnabled)
        // The tip shows as the latest dialog, and tv_allow is its Allow button.
        ShadowDialog.getLatestDialog().findViewById<View>(IdRes.tv_allow).performClick()
        idle()
        assertTrue("confirm is enabled once the pick is ready", confirm.isEnabled)
        confirm.performClick()
        idle()
        // The start may be queued on the activity's shadow or on the application's, so both are
        // checked.
        val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(EditorStandIn::class.java.name, next.component!!.className)
        val path = next.getStringExtra("key_singlegallery_path")
        assertTrue("the picked photo goes along: $path", !path.isNullOrEmpty() && File(path).exists())
        assertEquals(7, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
        // The gallery finishes itself after handing the pick on.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun replaceModeReturnsThePickedPath() {
        grantAll()
        photo(1, "Camera", "b1")
        // With the tip already agreed, the pick goes through without a dialog.
        AppSettings2.settings.setFacePermissionState(true) // agreed on an earlier pick
        // opt 0 with replace data for slot 2; the old path goes along with it.
        val intent = galleryIntent(0).putExtra("key_gallery_rp_data", AlbumReplaceDataParcelable(index = 2, oldPath = "old.jpg"))
        val activity = open(intent)
        // Position 0 is the photo here, while with opt 2 it is the camera tile.
        tapTile(activity, 0)
        activity.findViewById<View>(R.id.gallery_confirm).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries the same replace data, now holding the picked path.
        val data = shadowOf(activity).resultIntent.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")!!
        assertEquals(2, data.index)
        assertTrue("returned path ${data.path}", data.path.isNotEmpty() && File(data.path).exists())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cameraTileReturnsTheCapturedPhoto() {
        grantAll()
        photo(1, "Camera", "b1")
        val activity = open(galleryIntent(2))
        tapTile(activity, 0)
        // The camera tile starts CameraActivity for a result rather than with a plain start.
        val toCamera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, toCamera.intent.component!!.className)
        // The result below is fed back with this same intent and request code.
        assertEquals(9010, toCamera.requestCode)

        // The camera screen asks the system camera, which writes the photo and says OK.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, toCamera.intent).setup().get()
        val system = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.action)
        // KEY_OUTPUT names the file the camera should write; the test writes a 40×30 JPEG there
        // itself before sending the OK result.
        val output = File(toCamera.intent.getStringExtra(CameraActivity.KEY_OUTPUT)!!)
        FileOutputStream(output).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Feeding RESULT_OK to the camera screen makes it set its own OK result and finish.
        shadowOf(camera).receiveResult(system.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertTrue(camera.isFinishing)

        // The gallery takes the photo and goes on with it.
        shadowOf(activity).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        idle()
        val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(EditorStandIn::class.java.name, next.component!!.className)
        // The captured file is handed on as key_singlegallery_path.
        assertTrue(File(next.getStringExtra("key_singlegallery_path")!!).exists())
    }

    @Test
    fun faceGuideOpensFromTheGalleryAndConfirmReturns() {
        grantAll()
        val activity = open(galleryIntent(2))
        // gallery_face_notice opens the face guide.
        activity.findViewById<View>(R.id.gallery_face_notice).performClick()
        idle()
        val toGuide = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(FaceNoticeActivity::class.java.name, toGuide.component!!.className)
        // The guide is started with 100 in key_intent_request_code.
        assertEquals(100, toGuide.getIntExtra("key_intent_request_code", -1))
        val guide = Robolectric.buildActivity(FaceNoticeActivity::class.java, toGuide).setup().get()
        assertEquals(app.getString(R.string.face_notice_confirm), guide.findViewById<TextView>(R.id.face_notice_confirm).text.toString())
        guide.findViewById<View>(R.id.face_notice_confirm).performClick()
        // Confirm sets result code 1 and finishes the guide.
        assertEquals(1, shadowOf(guide).resultCode)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun deniedPermissionShowsThePermissionTip() {
        // No grantAll, so with the permissions missing the screen shows a tip dialog and stays
        // open.
        val activity = open(galleryIntent(2))
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull("a permission tip shows", dialog)
        assertTrue(dialog.isShowing)
        val shown = texts(dialog.window!!.decorView)
        val tips = listOf(app.getString(StringRes.galleryPermissionRequest), app.getString(StringRes.galleryPermissionSettings))
        // Either the request text or the settings text may show, depending on which tip the screen
        // picks.
        assertTrue("tip among $shown", shown.any { it in tips })
        assertTrue(!activity.isFinishing)
    }

    /**
     * Builds the launch intent from any template and opt; extra adds further extras to the same
     * intent.
     */
    private fun open(item: TemplateItem, opt: Int, extra: Intent.() -> Unit = {}) =
        open(Intent(app, GallerySingleActivity::class.java).putExtra("key_gallery_template", item).putExtra("key_gallery_opt", opt).apply(extra))

    private fun confirm(activity: Activity) = activity.findViewById<View>(R.id.gallery_confirm)

    /**
     * Polls both start queues for up to 20 s, with about 100 ms of idling per round; it returns
     * null on timeout, which the callers' !! turns into a failure.
     */
    private fun waitStarted(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            (shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.let { return it }
            idle(5)
        }
        return null
    }

    /**
     * resId 9 throughout, so results can be traced back to this template.
     */
    private fun template(category: Int) = TemplateItem(resId = 9, category = category)

    @Test
    fun replaceReturnsThePickedPathInTheSlot() {
        grantAll()
        photo(1)
        // opt 0 with replace data for slot 3.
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
        grantAll()
        photo(1)
        // opt 1 returns the pick as an albumList of paths.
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
        grantAll()
        photo(1)
        val activity = open(template(Const.CATEGORY_TYPE_MV), 2)
        // Tile 1 is the only photo; tile 0 is the camera.
        tapTile(activity, 1)
        confirm(activity).performClick()
        val next = waitStarted(activity)!!
        assertEquals(EditorStandIn::class.java.name, next.component!!.className)
        // The next screen gets the paths as intent_photo_path, one entry for one pick.
        assertEquals(1, next.getStringArrayListExtra("intent_photo_path")!!.size)
        assertEquals(9, next.getParcelableExtra<TemplateItem>("key_mv_entry_info")!!.resId)
    }

    @Test
    fun faceSingleGoesOnOnlyWithAFace() {
        grantAll()
        photo(1)
        photo(2, face = true)
        // Photo 2 is newer, so the grid reads: camera, photo 2 with a face, then photo 1 without
        // one.
        val activity = open(template(Const.CATEGORY_FACE_FUSION), 2)
        tapTile(activity, 2) // no face (older photo, second in the grid)
        idle(20)
        // The idle before this gives the face check time to finish; with no face, nothing is
        // started.
        assertNull("no face, no jump", shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)
        tapTile(activity, 1) // the face
        val next = waitStarted(activity)!!
        assertEquals(EditorStandIn::class.java.name, next.component!!.className)
        assertTrue(File(next.getStringArrayListExtra("intent_photo_path")!!.single()).exists())
    }

    @Test
    fun faceMultiTakesAsManyFacesAsTheTemplate() {
        grantAll()
        photo(1, face = true); photo(2, face = true); photo(3, face = true)
        // maxInputFaceCount 2 caps how many faces one pick may hold.
        val item = template(Const.CATEGORY_MULTI_FACE_FUSION).apply { maxInputFaceCount = 2 }
        val activity = open(item, 2)
        tapTile(activity, 1)
        // One face out of two keeps confirm disabled.
        assertFalse(confirm(activity).isEnabled)
        tapTile(activity, 2)
        idle(20)
        assertTrue(confirm(activity).isEnabled)
        tapTile(activity, 3) // over the limit: not taken
        idle(20)
        confirm(activity).performClick()
        val next = waitStarted(activity)!!
        // Only the first two picks are sent; the third tap added nothing.
        assertEquals(2, next.getStringArrayListExtra("intent_photo_path")!!.size)
    }

    @Test
    fun multiGathersPhotosInTheStripAndRemovesThem() {
        grantAll()
        photo(1); photo(2)
        // Gson reads resImageNum 2 into TemplateExtra, so the template needs two photos.
        val extra = Gson().fromJson("{\"resImageNum\":2}", TemplateExtra::class.java)
        val activity = open(template(Const.CATEGORY_TYPE_MV).apply { extraObject = extra }, 2)
        tapTile(activity, 1)
        tapTile(activity, 2)
        val strip = activity.findViewById<ViewGroup>(R.id.gallery_adjust_view)
        // Each pick adds one item to the adjust strip.
        assertEquals(2, strip.childCount)
        assertTrue(confirm(activity).isEnabled)
        // The remove mark of the first photo.
        (strip.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(1, strip.childCount)
        // With one photo left, below the two needed, confirm turns off again.
        assertFalse(confirm(activity).isEnabled)
    }

    @Test
    fun aigcShowsTheRacialGuideOnce() {
        grantAll()
        // The first open of an AIGC template shows the racial guide dialog.
        open(template(Const.CATEGORY_AIGC_DRIVEN), 2)
        val guide = ShadowDialog.getLatestDialog()
        assertNotNull(guide.findViewById<View>(R.id.racial_guide_confirm))
        guide.findViewById<View>(R.id.racial_guide_confirm).performClick()
        assertFalse(guide.isShowing)
        // Clears the recorded dialogs, so a null latest dialog below means the second open showed
        // none.
        ShadowDialog.reset()
        open(template(Const.CATEGORY_AIGC_DRIVEN), 2)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun launcherOpensTheGalleryToReplaceASlot() {
        val editor = Robolectric.buildActivity(EditorStandIn::class.java).setup().get()
        // The config's 4 reaches the started intent as the replace index, and 576 becomes the
        // request code.
        GalleryLauncher.launch(GalleryConfig(0, true, 4, 1, false, false, -1), editor, 576, item = template(Const.CATEGORY_TYPE_MV))
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(GallerySingleActivity::class.java.name, started.intent.component!!.className)
        assertEquals(576, started.requestCode)
        assertEquals(4, started.intent.getParcelableExtra<AlbumReplaceDataParcelable>("key_gallery_rp_data")!!.index)
    }
}
