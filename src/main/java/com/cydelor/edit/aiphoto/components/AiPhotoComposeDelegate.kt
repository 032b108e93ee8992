/*
 * Opens the gallery for one numbered image slot and turns the path it returns into a path handed
 * to onImagePicked. launchGallery records the slot and gallery type in pendingSlot and
 * pendingMode, and the host must forward its activity results to onGalleryResult (or
 * handleActivityResult) so they can be matched against that state. For gallery type 1 the picked
 * image is copied into the app cache, either through the ContentResolver for content URIs or by a
 * file copy for local paths; other types pass the path through unchanged. After an OK result with
 * the matching request code, the pending state goes back to -1 and 1. showPreview opens a shared
 * preview dialog, but only on a FragmentActivity host.
 */
package com.cydelor.edit.aiphoto.components

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.ImagePreviewDialog
import gallery.GalleryConfig
import gallery.GalleryLauncher
import java.io.File
import java.io.FileOutputStream

class AiPhotoComposeDelegate(
    private val host: Activity,
    private val onImagePicked: (slot: Int, path: String) -> Unit
) {

    companion object {
        private const val REQ_IMG_GALLERY = 576
    }

    /**
     * Slot of the gallery request in flight; -1 means none, and a result that arrives while it is
     * -1 is dropped.
     */
    private var pendingSlot: Int = -1
    /**
     * Gallery type of the request in flight; only the value 1 makes onGalleryResult copy the file
     * into the cache.
     */
    private var pendingMode: Int = 1
    /**
     * Created on the first preview and reused for every later one.
     */
    private val imagePreviewView: ImagePreviewDialog by lazy { ImagePreviewDialog() }

    /**
     * Slot and type are stored before launching because the result comes back later through
     * onGalleryResult; multi-select is turned on only for galleryType 16, and a null item or
     * category falls back to 1402.
     */
    fun launchGallery(slot: Int,item: TemplateItem?, galleryType: Int = 1,isVip: Boolean = false) {
        pendingSlot = slot
        pendingMode = galleryType
        val config = GalleryConfig(
            0,
            true,
            0,
            galleryType,
            isMulti = galleryType == 16,
            isShowVipAlbum = isVip,
            item?.category?:1402
        )
        GalleryLauncher.launch(config, host, REQ_IMG_GALLERY, item = item)
    }

    fun pickImage(slot: Int, item: TemplateItem?) = launchGallery(slot, item)
    fun previewImage(path: String?) = showPreview(path)
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = onGalleryResult(requestCode, resultCode, data)

    fun onGalleryResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, so the host can forward every result here; a non-OK
        // result returns without touching the pending state.
        if (resultCode != Activity.RESULT_OK || requestCode != REQ_IMG_GALLERY) {
            return
        }
        val replaceData = data?.getParcelableExtra<AlbumReplaceDataParcelable>(
            "key_gallery_rp_data"
        )?.path
        // An empty path or no pending slot clears the pending state and reports nothing.
        if (replaceData.isNullOrEmpty() || pendingSlot == -1) {
            pendingSlot = -1
            pendingMode = 1
            return
        }

        val finalPath = if (pendingMode == 1) {
            copyFileToCache(replaceData, pendingSlot)
        } else {
            replaceData
        }
        // A null here means the copy failed; the callback is skipped, but the pending state is
        // still reset below.
        if (!finalPath.isNullOrEmpty()) {
            onImagePicked(pendingSlot, finalPath)
        }
        pendingSlot = -1
        pendingMode = 1
    }

    fun showPreview(path: String?) {
        // The dialog needs a fragment manager, so a plain Activity host gets no preview.
        if (path.isNullOrEmpty() || host !is FragmentActivity) {
            return
        }
        imagePreviewView.showImage(host.supportFragmentManager, path)
    }

    private fun copyContentToCache(contentUri: String, slot: Int): String? {
        val uri = Uri.parse(contentUri)
        val contentResolver = host.contentResolver
        val type = contentResolver.getType(uri)
        // The extension comes from the MIME type the ContentResolver reports; an unknown or empty
        // type gives ".jpg".
        val extension = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }?.takeIf { it.isNotEmpty() }
        val suffix = if (extension != null) ".$extension" else ".jpg"
        // The name joins the slot and the current millis, so repeated picks for one slot write new
        // files instead of overwriting.
        val destFile = File(host.cacheDir, "compose_slot_${slot}_${System.currentTimeMillis()}$suffix")
        return try {
            // If the resolver cannot open the URI, null is returned before any file is written.
            val inputStream = contentResolver.openInputStream(uri) ?: return null
            inputStream.use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
            // A copy with zero length counts as a failure.
            if (destFile.exists() && destFile.length() > 0) destFile.absolutePath else null
        } catch (e: Exception) {
            null
        }
    }

    private fun copyFileToCache(path: String, slot: Int): String? {
        // Content URIs must be read through the ContentResolver; anything else is treated as a
        // file path.
        if (path.startsWith("content://")) {
            return copyContentToCache(path, slot)
        }
        val local = toLocalPath(path)
        val sourceFile = File(local)
        // A missing path or a directory yields null.
        if (!sourceFile.exists() || !sourceFile.isFile) {
            return null
        }
        val extension = sourceFile.extension.takeIf { it.isNotEmpty() }
        val suffix = if (extension != null) ".$extension" else ".jpg"
        val destFile = File(host.cacheDir, "compose_slot_${slot}_${System.currentTimeMillis()}$suffix")
        return try {
            sourceFile.copyTo(destFile, overwrite = true)
            if (destFile.exists() && destFile.length() > 0) destFile.absolutePath else null
        } catch (e: Exception) {
            // If the copy throws, the caller still gets the original local path, just without a
            // cached copy.
            local
        }
    }

    private fun toLocalPath(path: String): String {
        return if (path.startsWith("file://")) {
            Uri.parse(path)?.path ?: path.removePrefix("file://")
        } else {
            path
        }
    }
}
