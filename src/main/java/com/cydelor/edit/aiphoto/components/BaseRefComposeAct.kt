/*
 * Base activity holding the Compose state of a reference-image compose screen: three image slots,
 * a crop rect per slot, the prompt, style cards with a focused card, the aspect ratio, a reward
 * flag and the compose mode. Gallery picks go through AiPhotoComposeDelegate, whose callback
 * writes slots through applySlotPath, and a crop round-trips through HeadTailCropNewActivity, with
 * onActivityResult storing the returned rect as fractions of the image size. Slot ids 1 to 3 map
 * to list indexes 0 to 2, and crops are keyed by slot id. Any change to a slot's path drops its
 * crop and calls onSlotChanged. Subclasses read buildComposeSlots and isReadyToCompose for the UI
 * and call cropSlotImage to produce the cropped file.
 */
package com.cydelor.edit.aiphoto.components

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import imaging.BitmapLoader
import com.cydelor.base.bean.TemplateItem
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.aiphoto.AiPhotoRewardAdActivity
import com.cydelor.edit.aiphoto.HeadTailCropNewActivity
import app.editor.effect.ImageRatio
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

abstract class BaseRefComposeAct : AiPhotoRewardAdActivity() {

    override val sceneKey : String = "39"

    /**
     * Called after every slot path change, including clears, once that slot's crop has been
     * dropped.
     */
    protected open fun onSlotChanged(slot : Int,path : String?) {}

    /**
     * 是否允许切换到 SOLO 单图模式
     */
    protected open val multiSlotEnabled : Boolean = true
    /**
     * AI Photo 默认的选择图片模式 三个一组的还是 solo
     */
    protected open val defaultComposeMode : AiPhotoComposeMode = AiPhotoComposeMode.MULTI


    /**
     * 模板Item
     */
    protected lateinit var templateItem : TemplateItem



    private val cropRequestCode = 3234

    /**
     * Empties the slot and discards its crop.
     */
    protected fun clearSlot(slot : Int){
        applySlotPath(slot, null)
        slotCrops.remove(slot)
    }

    /**
     * Returns a cropped JPEG in the cache for the slot: null if the slot is empty, and the
     * original path if decoding fails, the region collapses or saving throws. The source is loaded
     * within a 1024 px bound, and the stored fractions are applied to the loaded size.
     */
    protected fun cropSlotImage(slot : Int): String? {
        val path = getSlotPath(slot) ?: return null
        // With no stored crop, the whole image is used.
        val cropRect = slotCrops[slot] ?: RectF(0f, 0f, 1f, 1f)

        val bitmap = BitmapLoader.loadBitmap(path, IMAGE_SIZE_LIMIT_PX, IMAGE_SIZE_LIMIT_PX) ?: return path
        var rect = cropRect
        if (rect.isEmpty) {
            rect = RectF(0f, 0f, 1f, 1f)
        }
        // Example: an 800x600 bitmap with rect (0.25, 0.1, 0.75, 0.9) gives x=200, y=60, w=400,
        // h=480.
        val x = (rect.left * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val y = (rect.top * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        var w = ((rect.right - rect.left) * bitmap.width).toInt().coerceAtLeast(1)
        var h = ((rect.bottom - rect.top) * bitmap.height).toInt().coerceAtLeast(1)
        // Trims the size so the region never runs past the right or bottom edge.
        if (x + w > bitmap.width) w = bitmap.width - x
        if (y + h > bitmap.height) h = bitmap.height - y

        if (w <= 0 || h <= 0) return path

        val cropped = Bitmap.createBitmap(bitmap, x, y, w, h)
        val destPath = File(cacheDir, "${TEMP_CROP_PREFIX}${slot}_${System.currentTimeMillis()}.jpg").absolutePath
        return try {
            BitmapLoader.saveBitmap(cropped, destPath)
            destPath
        } catch (e: Exception) {
            path
        } finally {
            // The cropped bitmap is recycled whether the save worked or not.
            if (!cropped.isRecycled) cropped.recycle()
        }
    }

    /**
     * Open so that subclasses can reset more state along with the prompt.
     */
    protected open fun clearPrompt(){
        prompt = ""
    }

    protected val composeMode : AiPhotoComposeMode
        get() = composeModeState.value

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the delegate first, which ignores request codes other than its own;
        // only the crop result is handled here.
        composeDelegate.onGalleryResult(requestCode, resultCode, data)
        if (requestCode == cropRequestCode) {
            if (resultCode == RESULT_OK) {
                // A normalized rect (0 to 1 fractions) is used as it is when present; otherwise
                // the pixel rect is converted against the decoded size of the slot image.
                val useNormalizedRect = data?.hasExtra("key_normalized_crop_rect") == true
                val cropResult = if (useNormalizedRect) {
                    data?.getParcelableExtra<RectF>("key_normalized_crop_rect")
                } else {
                    data?.getParcelableExtra<RectF>("key_crop_image_rect")
                }
                // An empty rect or no pending slot keeps the existing crop.
                if (cropResult != null && !cropResult.isEmpty && pendingCropSlot != -1) {
                    val normalizedRect = if (useNormalizedRect) {
                        RectF(cropResult)
                    } else {
                        normalizeCropRect(pendingCropSlot, cropResult)
                    }
                    if (normalizedRect != null) {
                        slotCrops[pendingCropSlot] = normalizedRect
                    }
                }
            }
            // Reset for every result with the crop code, cancelled ones included.
            pendingCropSlot = -1
        }
    }

    protected var focusedPath: String?
        get() = focusedPathState.value
        set(value) {
            focusedPathState.value = value
        }

    /**
     * Kept in Compose state so the UI recomposes when it changes.
     */
    private val rewardUnlockedState = mutableStateOf(false)

    protected var rewardUnlocked: Boolean
        get() = rewardUnlockedState.value
        set(value) {
            rewardUnlockedState.value = value
        }

    /**
     * Slot whose crop editor is open; -1 when none is.
     */
    private var pendingCropSlot = -1

    protected fun pickSlotImage(slot: Int) {
        // Uses the default gallery type 1, so the picked image is copied into the cache before it
        // reaches the slot.
        composeDelegate.launchGallery(slot,templateItem)
    }

    protected fun previewSlotImage(slot: Int) {
        composeDelegate.showPreview(getSlotPath(slot))
    }

    /**
     * 输入Prompt
     */
    private val promptState = mutableStateOf("")
    protected var prompt: String
        get() = promptState.value
        set(value) {
            promptState.value = value
        }
    /**
     * Always three entries, indexed by the SLOT_INDEX constants rather than by slot id.
     */
    protected val slotPaths = mutableStateListOf<String?>(null, null, null)
    /**
     * Keyed by slot id (1 to 3); each value holds fractions of the image width and height.
     */
    private val slotCrops = mutableStateMapOf<Int, RectF>()
    protected val cardItems = mutableStateListOf<RefStyleCardInfo>()
    private val stylesLoadingState = mutableStateOf(false)
    protected var stylesLoading: Boolean
        get() = stylesLoadingState.value
        set(value) {
            stylesLoadingState.value = value
        }
    /**
     * 选中的item
     */
    private val focusedPathState = mutableStateOf<String?>(null)
    /**
     * The first option is the initial selection.
     */
    protected val templates = AspectRatioOptions.getFallbackOptions()
    private val selectedTemplateState = mutableStateOf(templates.first())
    protected var selectedTemplate: ImageRatio
        get() = selectedTemplateState.value
        set(value) {
            selectedTemplateState.value = value
        }

    private val composeModeState = mutableStateOf(defaultComposeMode)


    /**
     * Created on first use; its callback routes picks through applySlotPath, so a new pick also
     * clears that slot's crop.
     */
    private val composeDelegate by lazy {
        AiPhotoComposeDelegate(this) { slot, path ->
            applySlotPath(slot, path)
        }
    }


    /**
     * An unknown slot id leaves the list unchanged but still removes any crop under that id and
     * calls onSlotChanged.
     */
    private fun applySlotPath(slot: Int, path: String?) {
        when (slot) {
            SLOT_PRIMARY -> slotPaths[SLOT_INDEX_PRIMARY] = path
            SLOT_SECONDARY -> slotPaths[SLOT_INDEX_SECONDARY] = path
            SLOT_SOLO -> slotPaths[SLOT_INDEX_SOLO] = path
        }
        slotCrops.remove(slot)
        onSlotChanged(slot, path)
    }


    protected fun setSlotPath(slot: Int, path: String?) {
        applySlotPath(slot, path)
    }

    protected fun getSlotPath(slot: Int): String? {
        return when (slot) {
            SLOT_PRIMARY -> slotPaths[SLOT_INDEX_PRIMARY]
            SLOT_SECONDARY -> slotPaths[SLOT_INDEX_SECONDARY]
            SLOT_SOLO -> slotPaths[SLOT_INDEX_SOLO]
            else -> null
        }
    }

    /**
     * The focused value is compared with card ids: if the focused card is missing from the new
     * list, the focus is cleared; if it is still there, the focus is kept.
     */
    protected fun setCardItems(newCards: List<RefStyleCardInfo>) {
        val validIds = newCards.map { it.id }.toSet()
        cardItems.clear()
        cardItems.addAll(newCards)
        if (focusedPath != null && focusedPath !in validIds) {
            focusedPath = null
        }
    }


    /**
     * Converts the stored rect for the UI; an absent or empty crop gives null, meaning no crop.
     */
    private fun getSlotCropRect(slot: Int): RefCropRect? {
        val stored = slotCrops[slot] ?: return null
        if (stored.isEmpty) return null
        return RefCropRect(
            left = stored.left,
            top = stored.top,
            right = stored.right,
            bottom = stored.bottom
        )
    }

    /**
     * Example: a 1000x500 image with pixel rect (100, 50, 600, 450) gives (0.1, 0.1, 0.6, 0.9).
     * Values are clamped to 0..1, and a result with zero area gives null.
     */
    private fun normalizeCropRect(slot: Int, rect: RectF): RectF? {
        val (width, height) = getImageSize(slot) ?: return null
        if (width <= 0 || height <= 0) return null
        val left = (rect.left / width).coerceIn(0f, 1f)
        val top = (rect.top / height).coerceIn(0f, 1f)
        val right = (rect.right / width).coerceIn(0f, 1f)
        val bottom = (rect.bottom / height).coerceIn(0f, 1f)
        if (right - left <= 0f || bottom - top <= 0f) return null
        return RectF(left, top, right, bottom)
    }

    private fun getImageSize(slot: Int): Pair<Int, Int>? {
        val path = getSlotPath(slot) ?: return null
        // Only the header is decoded, so no pixels are allocated; an unreadable file leaves the
        // sizes at 0 or below and returns null.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth
        val height = options.outHeight
        if (width <= 0 || height <= 0) return null
        return width to height
    }

    /**
     * Needs an image in the slot; it sends the current crop, or the full rect, as a normalized
     * rect and remembers the slot for onActivityResult.
     */
    protected fun openCropEditor(slot: Int) {
        val currentPath = getSlotPath(slot)
        if (currentPath.isNullOrEmpty()) {
            ToastUtil.show(this, StringRes.selectImageFirst)
            return
        }
        pendingCropSlot = slot
        val rect = slotCrops[slot] ?: RectF(0f, 0f, 1f, 1f)
        val intent = Intent(this, HeadTailCropNewActivity::class.java)
        intent.putExtra("key_singlegallery_path", currentPath)
        intent.putExtra("key_normalized_crop_rect", rect)
        startActivityForResult(intent, cropRequestCode)
    }

    /**
     * Rebuilt on every call from the current state; a label shows only for a slot that has an
     * image.
     */
    protected fun buildComposeSlots(): List<RefUploadSlotState> {
        val slots = listOf(
            RefUploadSlotState(
                slotId = SLOT_PRIMARY,
                imagePath = slotPaths[SLOT_INDEX_PRIMARY],
                required = true,
                placeholderIconRes = EditResourceIds.uploadIconPrimary,
                placeholderTextRes = StringRes.placeholderTextFirst,
                labelTextRes = StringRes.labelTextFirst,
                showLabel = !slotPaths[SLOT_INDEX_PRIMARY].isNullOrEmpty(),
                cropRect = getSlotCropRect(SLOT_PRIMARY)
            ),
            RefUploadSlotState(
                slotId = SLOT_SECONDARY,
                imagePath = slotPaths[SLOT_INDEX_SECONDARY],
                required = false,
                placeholderIconRes = EditResourceIds.uploadIconOther,
                placeholderTextRes = StringRes.placeholderTextOther,
                labelTextRes = StringRes.labelTextOther,
                showLabel = !slotPaths[SLOT_INDEX_SECONDARY].isNullOrEmpty(),
                cropRect = getSlotCropRect(SLOT_SECONDARY)
            ),
            RefUploadSlotState(
                slotId = SLOT_SOLO,
                imagePath = slotPaths[SLOT_INDEX_SOLO],
                required = false,
                placeholderIconRes = EditResourceIds.uploadIconOther,
                placeholderTextRes =StringRes.placeholderTextOther,
                labelTextRes = StringRes.labelTextOther,
                showLabel = !slotPaths[SLOT_INDEX_SOLO].isNullOrEmpty(),
                cropRect = getSlotCropRect(SLOT_SOLO)
            )
        )
        // All three slots are returned unless single-slot switching is enabled and the mode is
        // SOLO; in that case only the solo slot is returned, marked required.
        if (!multiSlotEnabled || composeMode == AiPhotoComposeMode.MULTI) {
            return slots
        }
        val soloSlot = slots.find { it.slotId == SLOT_SOLO } ?: slots.last()
        return listOf(soloSlot.copy(required = true))
    }



    /**
     * The prompt must not be blank; in SOLO mode slot 3 needs an image, otherwise primary slot 1
     * does, and the secondary slot is never required.
     */
    protected fun isReadyToCompose(): Boolean {
        if (prompt.isBlank()) {
            return false
        }
        return if (multiSlotEnabled && composeMode == AiPhotoComposeMode.SOLO) {
            !slotPaths[SLOT_INDEX_SOLO].isNullOrEmpty()
        } else {
            !slotPaths[SLOT_INDEX_PRIMARY].isNullOrEmpty()
        }
    }


    companion object {
        /**
         * Slot ids are the public values used in callbacks and crop keys, and the SLOT_INDEX
         * values are their positions in slotPaths.
         */
        private const val SLOT_PRIMARY = 1
        private const val SLOT_SECONDARY = 2
        private const val SLOT_SOLO = 3
        private const val SLOT_INDEX_PRIMARY = 0
        private const val SLOT_INDEX_SECONDARY = 1
        private const val SLOT_INDEX_SOLO = 2
        /**
         * Used as both the width and the height limit when cropSlotImage loads a bitmap.
         */
        private const val IMAGE_SIZE_LIMIT_PX = 1024
        private const val TEMP_CROP_PREFIX = "ref_crop_"
    }

}
