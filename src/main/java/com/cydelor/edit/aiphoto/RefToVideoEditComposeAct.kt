/*
 * Drives the reference-to-video editing screen: it reads the template from the intent, loads style
 * cards, renders RefEditScreen and routes its callbacks into slot, prompt, style and generate
 * handlers. Slot 1 holds the main image and slots 2 and 3 hold references. pendingSlots,
 * filledSlots, slotFilePaths and slotRequests let images downloaded for a chosen style be told
 * apart from user-picked ones, and let stale downloads be discarded. Choosing a style sets
 * selectedEffect and may overwrite the prompt and reference slots after a confirmation; a manual
 * edit to that prompt or to a style-filled slot drops the selection. Generation checks the network
 * and free quota, collects slot images off the main thread, shows a reward ad to non-subscribers,
 * makes sure the style list has an example URL, then routes to the task screen.
 */
package com.cydelor.edit.aiphoto

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import com.bumptech.glide.Glide
import com.cydelor.base.ArouterHelper
import com.cydelor.base.AppSettings2
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.bean.EffectTpl
import com.cydelor.base.bean.RefToVideoStyleItem
import com.cydelor.base.bean.RefToVideoTaskItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.getIdentifier
import com.cydelor.edit.StringRes
import com.cydelor.base.manager.RefToVideoStylesManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.utils.RefToVideoCacheManager
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.edit.R
import com.cydelor.edit.aiphoto.components.AiPhotoComposeTheme
import com.cydelor.edit.aiphoto.components.AspectRatioOptions
import com.cydelor.edit.aiphoto.components.BaseRefComposeAct
import com.cydelor.edit.aiphoto.components.RefEditScreen
import com.cydelor.edit.aiphoto.components.RefStyleCardInfo
import com.cydelor.edit.aiphoto.components.RefUploadSlotState
import com.cydelor.base.dialog.ConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import listener.AudioPickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

/**
 * AI Ref to Video editing compose route. Reuses common ref edit infra via BaseRefComposeAct.
 */
class RefToVideoEditComposeAct : BaseRefComposeAct(), AudioPickListener {

    override val logTag: String = "RefToVideoEditComposeAct"

    /**
     * Runs the given action only on the positive button; the negative, extra and dismiss callbacks
     * do nothing.
     */
    class ExitDialogCallback(
        private val action: () -> Unit,
        private val self: RefToVideoEditComposeAct,
    ) : AdDialog.AdDialogListener {
        override fun onPositive() {
            action()
        }

        override fun onNegative() {}

        override fun onExtra() {}

        override fun onDismiss() {}
    }

    /**
     * Behaves exactly like ExitDialogCallback: only the positive button runs the action.
     */
    class ConfirmDialogCallback(
        private val action: () -> Unit,
        private val self: RefToVideoEditComposeAct,
    ) : AdDialog.AdDialogListener {
        override fun onPositive() {
            action()
        }

        override fun onNegative() {}

        override fun onExtra() {}

        override fun onDismiss() {}
    }

    /**
     * Behaves exactly like ExitDialogCallback: only the positive button runs the action.
     */
    class RetryDialogCallback(
        private val action: () -> Unit,
        private val self: RefToVideoEditComposeAct,
    ) : AdDialog.AdDialogListener {
        override fun onPositive() {
            action()
        }

        override fun onNegative() {}

        override fun onExtra() {}

        override fun onDismiss() {}
    }

    /**
     * Steps run in order inside one coroutine, so navigation starts only after ensureExampleForJumpIfNeeded
     * returns, and the loading dialog is dismissed only after navigation. The coroutine belongs to
     * lifecycleScope, so it is cancelled with the lifecycle and the dismissal may then never run.
     */
    private fun proceed(uploadedUrls: List<String>) {
        lifecycleScope.launch {
            ensureExampleForJumpIfNeeded()
            navigateToResult(uploadedUrls)
            dismissLoadingDialog()
        }
    }

    /**
     * Chosen in buildCtaState: SUBSCRIBE when the user is not subscribed and the free quota is
     * zero or less, otherwise GENERATE.
     */
    private enum class RefVideoCtaAction {
        GENERATE,
        SUBSCRIBE
    }

    private data class RefVideoCtaState(
        val textRes: Int,
        val iconRes: Int?,
        val action: RefVideoCtaAction
    )

    /**
     * Maps each style card id to its template, so that a tapped card can be resolved back to its
     * prompt and reference URLs; rebuilt on every applyStyleItems call.
     */
    private val effectsByKey = mutableMapOf<String, EffectTpl>()
    /**
     * Last applied style list; navigateToResult takes the example URL from its first item's first
     * template.
     */
    private var styleItems: List<RefToVideoStyleItem> = emptyList()
    /**
     * Style currently applied; null means the prompt and references are the user's own, which is
     * what needsPromptConfirm tests.
     */
    private var selectedEffect: EffectTpl? = null
    /**
     * True only while setPromptSilently runs, so that applyPromptText, if reached in that window,
     * stores the value raw without the length cap or clearing the style.
     */
    private var promptSilentUpdate = false
    /**
     * Set when the user edits the prompt away from lastPrompt. Reset by setPromptSilently and
     * clearPrompt, and read by shouldConfirmPromptReplace.
     */
    private var promptChanged = false
    /**
     * Keeps showConfirmDialog from stacking a second dialog while one is open.
     */
    private var promptDialogShown = false

    /**
     * Slot ids whose next onSlotChanged comes from this class's own setSlotPath call, so it is not
     * treated as a user edit.
     */
    private val pendingSlots = mutableSetOf<Int>()
    /**
     * Reference slots whose current image was downloaded for a style rather than picked by the
     * user.
     */
    private val filledSlots = mutableSetOf<Int>()
    /**
     * Temporary files in cacheDir that back style-filled slots. They are deleted when a slot is
     * replaced or cleared, and in onDestroy.
     */
    private val slotFilePaths = mutableMapOf<Int, String>()
    // Latest style reference request per slot; an older download that finishes later is discarded.
    private val slotRequests = mutableMapOf<Int, Int>()
    /**
     * Prompt last set by a style or tag. An edit that differs from it clears the style; while it
     * is empty, typing never clears the style.
     */
    private var lastPrompt = ""
    /**
     * Set once the user changes a reference slot, and never reset in this class afterwards.
     */
    private var slotEdited = false

    /**
     * Source of the remaining free uses; one use is consumed after the reward ad for each
     * non-subscriber generation.
     */
    private val quotaHolder = FreeTimesCounter()

    /**
     * Compose state, so that buildCtaState, which runs inside setContent, recomposes when the
     * quota or subscription changes.
     */
    private val quotaState = mutableStateOf(quotaHolder.remaining())
    private val subscribedState = mutableStateOf(AppSettings2.settings.isVipOrDebug(false))

    /**
     * Read once from the intent and reused by analytics and navigation.
     */
    private val homeFromLazy by lazy { intent.getStringExtra("key_home_from") }

    private var guideDialog: AiToolGuideDialog? = null
    private var promptDescDialog: AiGuideTipDialog? = null

    override var multiSlotEnabled: Boolean = false

    override fun getRoute(): String = "/edit/aiphoto_ref_to_video"

    /**
     * The TemplateItem extra is required: without it the activity finishes, and the return leaves
     * onCreate before any dialog, style load or content is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
            ?: run {
                finish()
                return
            }
        // Overrides effectsType with a fixed value before the item is stored as templateItem; when
        // extraObject is null this step is skipped.
        item.extraObject?.effectsType = "7121"
        templateItem = item

        // The second id is the picture shown while the guide loads: a drawable, as the image
        // editor passes (a string id there made the placeholder load fail).
        guideDialog = createVideoGuideDialog(
            R.drawable.guide_v2_7121,
            R.drawable.ref_guide_holder
        )
        promptDescDialog = createGuideDialog()

        // Cached style cards may already be applied here, before the first composition;
        // refreshQuotaState seeds the Compose states that buildCtaState reads.
        loadStyles()
        reportPreviewShow()
        refreshQuotaState()

        setContent {
            AiPhotoComposeTheme {
                // Rebuilt on every recomposition from quotaState and subscribedState, so the cost
                // icon appears or disappears with them.
                val ctaState = buildCtaState()
                RefEditScreen(
                    titleRes = StringRes.refToVideoTitle,
                    selectedRatio = selectedTemplate,
                    ratioOptions = templates,
                    uploadSlots = buildComposeSlots(),
                    promptValue = prompt,
                    styles = cardItems,
                    stylesLoading = stylesLoading,
                    selectedStyleId = focusedPath,
                    generateTextRes = ctaState.textRes,
                    generateIconRes = ctaState.iconRes,
                    generateEnabled = isReadyToCompose(),
                    onBack = { finish() },
                    onMore = { showGuideDialog() },
                    onPreviewSlot = { slotId -> handlePreviewSlot(slotId) },
                    onCropSlot = { slotId -> handleCropSlot(slotId) },
                    onDeleteSlot = { slotId -> handleDeleteSlot(slotId) },
                    onSelectSlot = { slotId -> handleSelectSlot(slotId) },
                    onRatioSelected = { option -> selectedTemplate = option },
                    promptTags = emptyList(),
                    onTagSelected = { tagResId -> handlePromptTagTap(tagResId) },
                    onPromptChange = { value -> applyPromptText(value) },
                    onPromptClear = { onPromptClearRequest() },
                    onTagMoreClick = { showPromptDescDialog() },
                    onPromptAction = { showPromptTip() },
                    onStyleSelected = { item -> handleStyleSelected(item) },
                    onGenerate = { onGenerateClick() }
                )
            }
        }
        // Runs after setContent so the guide opens over the composed screen.
        showGuideIfNeeded()
    }

    /**
     * The guide shows on the first entry only: the setting is switched off right after it is
     * shown.
     */
    private fun showGuideIfNeeded() {
        val settings = AppSettings2.settings
        if (settings.isShowEffectGuide) {
            showGuideDialog()
            settings.setShowEffectGuide(false)
        }
    }

    /**
     * Only the style-downloaded temp files tracked in slotFilePaths are deleted; images the user
     * picked are not in that map.
     */
    override fun onDestroy() {
        super.onDestroy()
        slotFilePaths.values.forEach { deleteFileQuietly(it) }
        guideDialog?.dismiss()
        promptDescDialog?.dismiss()
    }

    /**
     * Picks up quota or subscription changes made elsewhere, for example after returning from the
     * subscribe page.
     */
    override fun onResume() {
        super.onResume()
        refreshQuotaState()
    }

    /**
     * A pending mark means the change came from this class. It is consumed here, and such a change
     * only updates the filled state and temp file, never the style or slotRequests. A user change
     * bumps slotRequests so any style download still running for that slot is dropped. It clears
     * the style when it removes or replaces a style-filled reference image.
     */
    override fun onSlotChanged(slotId: Int, path: String?) {
        super.onSlotChanged(slotId, path)
        val isProgrammatic = pendingSlots.remove(slotId)
        if (isProgrammatic) {
            if (path.isNullOrEmpty()) {
                deleteFileQuietly(slotFilePaths.remove(slotId))
                filledSlots.remove(slotId)
            } else {
                filledSlots.add(slotId)
            }
            return
        }
        // The bumped counter no longer matches the request id held by an in-flight
        // applyStyleReferenceToSlot, so that download is deleted when it finishes.
        slotRequests[slotId] = (slotRequests[slotId] ?: 0) + 1
        if (path.isNullOrEmpty()) {
            deleteFileQuietly(slotFilePaths.remove(slotId))
            val hadImage = filledSlots.remove(slotId)
            if (hadImage && isReferenceSlot(slotId)) {
                clearSelectedStyle()
            }
            return
        }
        deleteFileQuietly(slotFilePaths.remove(slotId))
        val previousHadImage = filledSlots.remove(slotId)
        if (previousHadImage && isReferenceSlot(slotId)) {
            clearSelectedStyle()
        }
        if (isReferenceSlot(slotId)) {
            slotEdited = true
            if (selectedEffect != null) {
                // filledSlots no longer holds 3 after the removal above, so this tests whether
                // slot 2 holds a style image. Example: a style with one reference URL fills slot
                // 2, then the user picks a photo into empty slot 3; nothing was replaced, yet the
                // style is cleared here.
                if (slotId == 3 && filledSlots.contains(2) && !filledSlots.contains(3)) {
                    val slot3Path = getSlotPath(3)
                    if (!slot3Path.isNullOrEmpty()) {
                        clearSelectedStyle()
                    }
                }
            }
        }
    }

    /**
     * Renders RefEditScreen with three fixed sample slots, two sample styles, the default ratios
     * and no-op callbacks; it reads no activity state.
     */
    @Composable
    private fun RefToVideoEditScreenPreview() {
        val slots = listOf(
            RefUploadSlotState(
                1,
                null,
                true,
                R.drawable.lightx_aiphoto_image_edit_crop,
                R.string.str_ai_ref_main_image,
                R.string.str_ai_ref_main_image_desc,
                false,
                null
            ),
            RefUploadSlotState(
                2,
                null,
                false,
                R.drawable.lightx_aiphoto_image_edit_clothes,
                R.string.str_ai_ref_image_1,
                R.string.str_ai_ref_image_desc,
                false,
                null
            ),
            RefUploadSlotState(
                3,
                null,
                false,
                R.drawable.lightx_aiphoto_image_edit_clothes,
                R.string.str_ai_ref_image_1,
                R.string.str_ai_ref_image_desc,
                false,
                null
            )
        )
        val styles = listOf(
            RefStyleCardInfo("preview_1", "Style A", "", ""),
            RefStyleCardInfo("preview_2", "Style B", "", "")
        )
        val ratios = AspectRatioOptions.getDefaultOptions()

        AiPhotoComposeTheme {
            RefEditScreen(
                titleRes = StringRes.refToVideoTitle,
                uploadSlots = slots,
                onSelectSlot = {},
                onPreviewSlot = {},
                onCropSlot = {},
                onDeleteSlot = {},
                promptValue = "",
                onPromptChange = {},
                styles = styles,
                stylesLoading = false,
                selectedStyleId = null,
                onStyleSelected = {},
                ratioOptions = ratios,
                selectedRatio = ratios.first(),
                onRatioSelected = {},
                promptTags = emptyList(),
                onTagSelected = {},
                onPromptClear = {},
                generateTextRes = R.string.str_ai_ref_generate,
                generateEnabled = false,
                onGenerate = {}
            )
        }
    }

    /**
     * Example: not subscribed with quota 0 gives the cost icon and SUBSCRIBE; subscribed gives no
     * icon and GENERATE whatever the quota.
     */
    private fun buildCtaState(): RefVideoCtaState {
        val iconRes: Int? = if (isSubscribed()) null else R.drawable.ic_ai_ref_generate_cost
        val action = if (!isSubscribed() && getQuota() <= 0) {
            RefVideoCtaAction.SUBSCRIBE
        } else {
            RefVideoCtaAction.GENERATE
        }
        return RefVideoCtaState(R.string.str_ai_ref_generate, iconRes, action)
    }

    /**
     * Subscribers skip the quota check. Others have quotaState synced to the counter first, and at
     * zero or less they get the subscribe dialog and no click is reported. handleGenerate repeats
     * the quota check through ensureGenerateAllowed.
     */
    private fun onGenerateClick() {
        refreshQuotaState()
        if (isSubscribed()) {
            reportGenerateClick()
            handleGenerate()
            return
        }
        val remaining = quotaHolder.remaining()
        if (getQuota() != remaining) {
            setQuota(remaining)
        }
        if (remaining <= 0) {
            showSubscribeLimitDialog()
        } else {
            reportGenerateClick()
            handleGenerate()
        }
    }

    /**
     * A blank prompt is cleared without asking. Otherwise the user must confirm, and confirming
     * also drops the selected style, because that style's prompt is gone.
     */
    private fun onPromptClearRequest() {
        if (prompt.isBlank()) {
            clearPrompt()
            return
        }
        showClearPromptDialog {
            clearPrompt()
            clearSelectedStyle()
        }
    }

    /**
     * Valid cached styles are shown at once, and a network request is still sent every time. A
     * failed request only stops the spinner; an empty successful list keeps whatever cards are
     * shown.
     */
    private fun loadStyles() {
        val cacheManager = RefToVideoCacheManager
        val cachedStyles = cacheManager.getStyleList(this)
        if (!cachedStyles.isNullOrEmpty() && cacheManager.isCacheValid(this)) {
            applyStyleItems(cachedStyles)
        }
        stylesLoading = true
        RefToVideoStylesManager.instance.requestRefToImageStyleList(
            this,
            { _ -> runOnUiThread { stylesLoading = false } },
            { styles ->
                runOnUiThread {
                    stylesLoading = false
                    if (styles.isNotEmpty()) {
                        applyStyleItems(styles)
                    }
                }
            }
        )
    }

    /**
     * Turns the callback request into a suspend call: the failure callback resumes with null, the
     * success callback with the list.
     */
    private suspend fun requestStylesForExample(): List<RefToVideoStyleItem>? =
        suspendCancellableCoroutine { continuation ->
            RefToVideoStylesManager.instance.requestRefToImageStyleList(
                this,
                { _ -> continuation.resume(null) },
                { styles -> continuation.resume(styles) }
            )
        }

    // Makes sure the first style template has an example before jumping to the result page.
    private suspend fun ensureExampleForJumpIfNeeded() {
        // Returns at once when an example exists. A failed or empty fetch leaves styleItems
        // unchanged, and navigateToResult then stops with a toast.
        val example = styleItems
            .firstOrNull()
            ?.templateList
            ?.firstOrNull()
            ?.example
            ?.takeIf { it.isNotBlank() }
        if (example != null) return
        val styles = requestStylesForExample()
        if (!styles.isNullOrEmpty()) {
            applyStyleItems(styles)
        }
    }

    /**
     * Flattens effectTplList across all style items in order. Each card id is tplNo, else modelId
     * as text, else "ref_video_" plus the index in the flattened list. Example: a second template
     * with neither field gets "ref_video_1". Two templates with the same key leave two cards with
     * the same id, and the later template wins in effectsByKey.
     */
    private fun applyStyleItems(items: List<RefToVideoStyleItem>) {
        styleItems = items
        effectsByKey.clear()
        val flattened = items.flatMap { it.effectTplList ?: emptyList() }
        val cards = flattened.mapIndexed { index, tpl ->
            val key = tpl.tplNo ?: tpl.modelId?.toString() ?: "ref_video_$index"
            effectsByKey[key] = tpl
            RefStyleCardInfo(
                key,
                tpl.tplNo ?: tpl.modelId?.toString(),
                tpl.effectVideoImageUrl,
                tpl.prompt
            )
        }
        setCardItems(cards)
    }

    // True when the slot holds an image the user picked, not one filled from a style.
    private fun hasUserImage(slotId: Int): Boolean {
        if (getSlotPath(slotId).isNullOrEmpty()) return false
        return !filledSlots.contains(slotId)
    }

    /**
     * Nothing to lose when the prompt is empty and neither reference slot has a user image.
     * Otherwise the user is asked only when no style is selected yet, so moving from one style to
     * another never asks.
     */
    private fun needsPromptConfirm(): Boolean {
        val promptEmpty = prompt.trim().isEmpty()
        val noUserRefs = !hasUserImage(2) && !hasUserImage(3)
        if (promptEmpty && noUserRefs) return false
        return selectedEffect == null
    }

    /**
     * An id missing from effectsByKey is ignored. Dialog priority: a replace dialog when the
     * style's references would overwrite user images, else a confirm dialog when the style brings
     * a prompt that would replace user content, else the style applies at once.
     */
    private fun handleStyleSelected(item: RefStyleCardInfo) {
        val effect = effectsByKey[item.id] ?: return
        // Blank URLs are dropped here, so hasRefs is simply whether any URL is left, and the first
        // and second remaining URLs go to slots 2 and 3.
        val refs = effect.effectRefResUrlList.orEmpty().filter { !it.isNullOrBlank() }
        val prompt = effect.prompt?.takeIf { it.isNotBlank() }
        val hasRefs = refs.any { !it.isNullOrBlank() }
        // Ask before replacing only when the style brings references and a reference slot holds a
        // user-picked image.
        val needReplaceSlots = hasRefs && (hasUserImage(2) || hasUserImage(3))
        // setPromptSilently also moves lastPrompt to the style's prompt, so later edits are
        // measured against it. applyStyleReferences runs even with no references; each slot
        // without a URL then loses only a style-filled image.
        val applyEffect: () -> Unit = {
            selectedEffect = effect
            focusedPath = item.id
            if (prompt != null) {
                setPromptSilently(prompt)
            }
            if (hasRefs) {
                clearConflictingSlots()
            }
            applyStyleReferences(refs)
        }
        if (needReplaceSlots) {
            showReplaceDialog { applyEffect() }
        } else if (prompt != null && needsPromptConfirm()) {
            showConfirmDialog(applyEffect)
        } else {
            applyEffect()
        }
    }

    /**
     * Empties both reference slots, user images included. The pending mark makes onSlotChanged
     * treat the change as programmatic, so it neither clears the style being applied nor bumps
     * slotRequests. The mark is removed afterwards in case no callback consumed it.
     */
    private fun clearConflictingSlots() {
        val ref1Path = getSlotPath(2)
        if (!ref1Path.isNullOrEmpty()) {
            pendingSlots.add(2)
            setSlotPath(2, null)
            pendingSlots.remove(2)
        }
        val ref2Path = getSlotPath(3)
        if (!ref2Path.isNullOrEmpty()) {
            pendingSlots.add(3)
            setSlotPath(3, null)
            pendingSlots.remove(3)
        }
    }

    /**
     * Two independent coroutines, so both downloads run at once; the first URL goes to slot 2, the
     * second to slot 3, and a missing URL is passed as null.
     */
    private fun applyStyleReferences(urls: List<String>) {
        lifecycleScope.launch {
            applyStyleReferenceToSlot(2, urls.getOrNull(0))
        }
        lifecycleScope.launch {
            applyStyleReferenceToSlot(3, urls.getOrNull(1))
        }
    }

    /**
     * Each call takes a new request id for its slot. Example: style A then style B tapped quickly
     * give ids 1 and 2; A's download ends last, sees 2, deletes its file and leaves B's image. A
     * null URL clears only a style-filled image. A failed download shows a toast and leaves the
     * slot unchanged.
     */
    private suspend fun applyStyleReferenceToSlot(slotId: Int, url: String?) {
        val request = (slotRequests[slotId] ?: 0) + 1
        slotRequests[slotId] = request
        if (url.isNullOrBlank()) {
            if (filledSlots.contains(slotId)) {
                pendingSlots.add(slotId)
                setSlotPath(slotId, null)
                pendingSlots.remove(slotId)
                deleteFileQuietly(slotFilePaths.remove(slotId))
                filledSlots.remove(slotId)
            }
            return
        }
        val localPath = downloadStyleReference(url)
        if (slotRequests[slotId] != request) {
            deleteFileQuietly(localPath)
            return
        }
        if (localPath.isNullOrEmpty()) {
            ToastUtil.show(this, R.string.str_ai_ref_generate_failed)
            return
        }
        // The slot's previous temp file is deleted before the new one takes its place in
        // slotFilePaths.
        slotFilePaths[slotId]?.let { deleteFileQuietly(it) }
        slotFilePaths[slotId] = localPath
        pendingSlots.add(slotId)
        setSlotPath(slotId, localPath)
        pendingSlots.remove(slotId)
        // Marked filled only after setSlotPath, because onSlotChanged's programmatic branch would
        // also add it for a non-empty path.
        filledSlots.add(slotId)
    }

    /**
     * Runs on the IO dispatcher and blocks on Glide's future. The cached file is copied into a new
     * temp file in cacheDir with a .jpg suffix, so the slot owns its copy. Any exception is logged
     * and gives null.
     */
    private suspend fun downloadStyleReference(url: String): String? = withContext(Dispatchers.IO) {
        try {
            val file = Glide.with(this@RefToVideoEditComposeAct)
                .asFile()
                .load(url)
                .submit()
                .get()
            val dest = File.createTempFile("ref_video_style_", ".jpg", cacheDir)
            file.copyTo(dest, overwrite = true)
            dest.absolutePath
        } catch (e: Exception) {
            LogUtil.logError(logTag, "download style reference failed", e)
            null
        }
    }

    /**
     * Input longer than 2000 characters is cut to 2000. The toast shows only when the input is
     * both over the limit and longer than the current prompt, so trimming an over-long text does
     * not toast. Example: pasting 2005 characters over a 10-character prompt toasts and stores
     * 2000.
     */
    private fun applyPromptText(value: String) {
        if (promptSilentUpdate) {
            prompt = (value)
            return
        }
        if (value.length > 2000 &&
            value.length > prompt.length
        ) {
            ToastUtil.show(this, R.string.str_ai_ref_prompt_toast)
        }
        prompt = (value.take(2000))
        // Example: a style sets the prompt "sunset"; typing "sunset glow" differs from lastPrompt,
        // so the style is deselected and promptChanged is set.
        if (lastPrompt.isNotEmpty() && prompt != lastPrompt) {
            promptChanged = true
            clearSelectedStyle()
        }
    }

    /**
     * Only deselects the card; the prompt and slot images stay as they are.
     */
    private fun clearSelectedStyle() {
        selectedEffect = null
        focusedPath = null
    }

    /**
     * The flag is set around the assignment, so a value set here skips the 2000-character cap. The
     * value also becomes the new baseline in lastPrompt, with promptChanged reset.
     */
    private fun setPromptSilently(value: String) {
        promptSilentUpdate = true
        prompt = (value)
        lastPrompt = value
        promptChanged = false
        promptSilentUpdate = false
    }

    /**
     * Unknown tag ids and blank tag texts are ignored.
     */
    private fun handlePromptTagTap(tagResId: Int) {
        val value = getSlotTitle(tagResId)?.takeIf { it.isNotBlank() } ?: return
        if (shouldConfirmPromptReplace(value)) {
            showReplacePromptDialog { setPromptSilently(value) }
        } else {
            setPromptSilently(value)
        }
    }

    /**
     * Maps each tag label resource to its value string; any other id gives null.
     */
    private fun getSlotTitle(tagResId: Int): String? {
        return when (tagResId) {
            R.string.str_ai_ref_tag_main -> getString(R.string.str_ai_ref_tag_main_value)
            R.string.str_ai_ref_tag_ref -> getString(R.string.str_ai_ref_tag_ref_value)
            R.string.str_ai_ref_tag_ref_2 -> getString(R.string.str_ai_ref_tag_ref_2_value)
            R.string.str_ai_ref_tag_4 -> getString(R.string.str_ai_ref_tag_4_value)
            R.string.str_ai_ref_tag_5 -> getString(R.string.str_ai_ref_tag_5_value)
            R.string.str_ai_ref_tag_6 -> getString(R.string.str_ai_ref_tag_6_value)
            else -> null
        }
    }

    /**
     * Asks only when a non-blank, different prompt would be overwritten and the user has edited
     * the prompt or a reference slot.
     */
    private fun shouldConfirmPromptReplace(newPrompt: String): Boolean {
        if (prompt.isBlank()) return false
        if (prompt == newPrompt) return false
        return promptChanged || slotEdited
    }

    /**
     * The loading dialog appears before images are collected, and every early exit dismisses it.
     * For non-subscribers the use is consumed inside the callback given to showRewardAd, so it is
     * counted only when that callback runs; subscription here is read from settings, not from
     * subscribedState.
     */
    private fun handleGenerate() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, R.string.str_ai_ref_network_error)
            return
        }
        if (!ensureGenerateAllowed()) return
        lifecycleScope.launch {
            showLoadingDialog()
            val imagePaths = collectSlotImages()
            if (imagePaths.isNullOrEmpty()) {
                dismissLoadingDialog()
                ToastUtil.show(this@RefToVideoEditComposeAct, R.string.str_ai_ref_generate_failed)
                return@launch
            }
            // navigateToResult refuses to navigate without an example URL, so proceed may re-fetch
            // the style list first.
            val proceed = Runnable { proceed(imagePaths) }
            if (AppSettings2.settings.isVipOrDebug(false)) {
                proceed.run()
            } else {
                showRewardAd {
                    quotaHolder.consume()
                    setQuota(quotaHolder.remaining())
                    proceed.run()
                }
            }
        }
    }

    /**
     * Syncs quotaState with the counter on the way. At zero or less it opens the subscribe dialog
     * and returns false; subscribers always pass.
     */
    private fun ensureGenerateAllowed(): Boolean {
        if (AppSettings2.settings.isVipOrDebug(false)) return true
        val remaining = quotaHolder.remaining()
        if (getQuota() != remaining) {
            setQuota(remaining)
        }
        if (remaining <= 0) {
            showSubscribeLimitDialog()
            return false
        }
        return true
    }

    /**
     * The four slot handlers forward the slot id unchanged to the base-class actions.
     */
    private fun handlePreviewSlot(slotId: Int) {
        previewSlotImage(slotId)
    }

    private fun handleCropSlot(slotId: Int) {
        openCropEditor(slotId)
    }

    private fun handleDeleteSlot(slotId: Int) {
        clearSlot(slotId)
    }

    private fun handleSelectSlot(slotId: Int) {
        pickSlotImage(slotId)
    }

    /**
     * Collects slots in the order main, slot 2, slot 3, skipping empty slots. A filled slot whose
     * cropSlotImage gives nothing fails the whole collection with null, and so does having no
     * filled slot. Example: slots 1 and 3 filled give two paths, main first.
     */
    private suspend fun collectSlotImages(): List<String>? = withContext(Dispatchers.IO) {
        val result = mutableListOf<String>()
        val uriMain = getSlotPath(1)
        if (!uriMain.isNullOrEmpty()) {
            val mainPath = cropSlotImage(1)
            if (mainPath.isNullOrEmpty()) return@withContext null
            result.add(mainPath)
        }
        val ref1Path = getSlotPath(2)
        if (!ref1Path.isNullOrEmpty()) {
            val ref1 = cropSlotImage(2)
            if (ref1.isNullOrEmpty()) return@withContext null
            result.add(ref1)
        }
        val ref2Path = getSlotPath(3)
        if (!ref2Path.isNullOrEmpty()) {
            val ref2 = cropSlotImage(3)
            if (ref2.isNullOrEmpty()) return@withContext null
            result.add(ref2)
        }
        if (result.isEmpty()) null else result
    }

    /**
     * Writes the trimmed prompt and the category into templateItem itself before it is parcelled.
     * The ratio key has underscores turned into colons, so "9_16" would be sent as "9:16".
     */
    private fun navigateToResult(outputs: List<String>) {
        val extra = templateItem
        extra.prompt = prompt.trim()
        extra.categoryType = 1800
        extra.extraObject?.category = 1800
        val ratioValue = selectedTemplate.ratio.replace('_', ':')
        val aigcParams = JSONObject().apply {
            put("prompts", prompt.trim())
            put("outputRatio", ratioValue)
        }
        val exampleUrl = styleItems
            .firstOrNull()
            ?.templateList
            ?.firstOrNull()
            ?.example
        // Without the first style template's example the task item cannot be built, so navigation
        // stops here and the user is told.
        if (exampleUrl.isNullOrBlank()) {
            LogUtil.logWarning(logTag, "navigateToResult skipped because example is empty")
            ToastUtil.show(this, R.string.str_ai_ref_generate_failed)
            return
        }
        val inputUrlList = templateItem.groupName
        val refTaskItem = RefToVideoTaskItem(
            inputUrlList,
            outputs.toMutableList(),
            prompt.trim(),
            ratioValue,
            null,
            null,
            null,
            exampleUrl,
            null,
            null,
            null
        )
        // Copied into an ArrayList because withStringList takes one; cancelAds runs before the
        // route is opened.
        val paths = ArrayList(outputs)
        cancelAds()
        ActivityRouter.navigateWithOptions(
            ArouterHelper.getInstance().build("/gallery/facecombinetask")
                .withString("face_fusion_from", "ref_to_video")
                .withStringList("intent_photo_path", paths)
                .withParcelable("key_mv_entry_info", templateItem)
                .withString("aigc_params", aigcParams.toString())
                .withString("key_aigc_or_face_trace", intent.getStringExtra("key_aigc_or_face_trace"))
                .withString("key_home_from", getHomeFrom())
                .withParcelable("intent_key_ref_to_video_task_item", refTaskItem),
            this
        )
    }

    /**
     * A null identifier leaves open_from as just "ai_video_".
     */
    private fun navigateToSubscribe() {
        val identifier = templateItem.getIdentifier()
        val openFrom = "ai_video_${identifier.orEmpty()}"
        ActivityRouter.navigateWithOptions(
            ArouterHelper.getInstance().build("/other/subscribe")
                .withString("open_from", openFrom),
            this
        )
    }

    /**
     * 1-based position of the focused card in cardItems. Example: the third card gives "3"; no
     * matching card gives "custom".
     */
    private fun getPromptIndexLabel(): String {
        val index = cardItems.indexOfFirst { it.id == focusedPath }
        return if (index >= 0) {
            (index + 1).toString()
        } else {
            "custom"
        }
    }

    /**
     * Category 1402 gives "tools"; any other category, or a null extraObject, gives "main".
     */
    private fun getHomeSource(): String {
        val category = templateItem.extraObject?.category
        return if (category == 1402) "tools" else "main"
    }

    private fun getHomeFrom(): String? = homeFromLazy

    private fun isReferenceSlot(slotId: Int): Boolean = slotId == 2 || slotId == 3

    /**
     * Only the positive button runs onConfirm; cancelling or dismissing leaves the prompt as it
     * is. The button texts are set after show().
     */
    private fun showReplacePromptDialog(onConfirm: () -> Unit) {
        val dialog = ConfirmDialog("", getString(R.string.str_ai_ref_replace_prompt_confirm), "", this, null)
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onDismiss() {}

            override fun onPositive() {
                onConfirm.invoke()
            }

            override fun onNegative() {}

            override fun onExtra() {}
        }
        dialog.show()
        dialog.setConfirmText(getString(R.string.str_ai_ref_replace))
        dialog.setCancelText(getString(R.string.str_ai_ref_cancel))
    }

    /**
     * Only the positive button runs onConfirm, so cancelling keeps the user's reference images and
     * the style is not applied.
     */
    private fun showReplaceDialog(onConfirm: () -> Unit) {
        val dialog = ConfirmDialog("", getString(R.string.str_ai_ref_replace_prompt_confirm), "", this, null)
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onDismiss() {}

            override fun onPositive() {
                onConfirm.invoke()
            }

            override fun onNegative() {}

            override fun onExtra() {}
        }
        dialog.show()
        dialog.setConfirmText(getString(R.string.str_ai_ref_replace))
        dialog.setCancelText(getString(R.string.str_ai_ref_cancel))
    }

    /**
     * A second call while the dialog is open returns at once and its onConfirm is dropped; every
     * close path resets the guard.
     */
    private fun showConfirmDialog(onConfirm: () -> Unit) {
        if (promptDialogShown) return
        promptDialogShown = true
        val dialog = ConfirmDialog("", getString(R.string.str_ai_ref_apply_style_confirm), "", this, null)
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onDismiss() {
                promptDialogShown = false
            }

            override fun onPositive() {
                promptDialogShown = false
                onConfirm.invoke()
            }

            override fun onNegative() {
                promptDialogShown = false
            }

            override fun onExtra() {}
        }
        dialog.show()
        dialog.setConfirmText(getString(R.string.str_ai_ref_replace))
        dialog.setCancelText(getString(R.string.str_ai_ref_cancel))
    }

    /**
     * Only the positive button runs onConfirm; cancelling keeps both the prompt and the style.
     */
    private fun showClearPromptDialog(onConfirm: () -> Unit) {
        val dialog = ConfirmDialog("", getString(R.string.str_ai_ref_clear_prompt_confirm), "", this, null)
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onDismiss() {}

            override fun onPositive() {
                onConfirm.invoke()
            }

            override fun onNegative() {}

            override fun onExtra() {}
        }
        dialog.show()
        dialog.setConfirmText(getString(R.string.str_ai_ref_replace))
        dialog.setCancelText(getString(R.string.str_ai_ref_cancel))
    }

    private fun showPromptTip() {
        ToastUtil.show(this, R.string.str_ai_ref_prompt_toast)
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown over a closing window.
     */
    private fun showPromptDescDialog() {
        if (isFinishing) return
        promptDescDialog?.show()
    }

    /**
     * Both values go into Compose state, so the generate button's icon and action follow them.
     */
    private fun refreshQuotaState() {
        val subscribed = AppSettings2.settings.isVipOrDebug(false)
        setSubscribed(subscribed)
        val remaining = quotaHolder.remaining()
        setQuota(remaining)
    }

    private fun showGuideDialog() {
        if (!isFinishing) {
            guideDialog?.show()
        }
    }

    /**
     * Also clears the baseline and the edit flag: with lastPrompt empty, text typed afterwards no
     * longer deselects a style.
     */
    override fun clearPrompt() {
        super.clearPrompt()
        lastPrompt = ""
        promptChanged = false
    }

    /**
     * The analytics event is sent before show(). The title and confirm text are set after show(),
     * and only the positive button opens the subscribe page.
     */
    private fun showSubscribeLimitDialog() {
        val dialog = LimitedPopupDialog(
            getString(R.string.str_ai_ref_subscribe_desc),
            "120",
            this,
            "121"
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onDismiss() {}

            override fun onPositive() {
                navigateToSubscribe()
            }

            override fun onNegative() {}

            override fun onExtra() {}
        }
        AnalyticsTracker.trackEvent("aivideo_limitedpop_show")
        dialog.show()
        dialog.setTitle(getString(R.string.str_ai_ref_subscribe_title))
        dialog.setConfirmText(getString(R.string.str_ai_ref_subscribe_confirm))
    }

    /**
     * templateId is groupName with spaces replaced by underscores, then "_" and resId; a null
     * groupName gives "none". Example: "Dance Move" with resId 5 gives "Dance_Move_5". uploadCount
     * counts non-empty slot paths.
     */
    private fun reportGenerateClick() {
        val template = templateItem.groupName?.replace(" ", "_") ?: "none"
        val templateId = "$template" + "_" + templateItem.resId
        val uploadCount = slotPaths.count { !it.isNullOrEmpty() }
        val params = hashMapOf(
            "templates" to templateId,
            "homefrom" to getHomeSource(),
            "prompt" to getPromptIndexLabel(),
            "ratio" to selectedTemplate.ratio,
            "uploadNum" to uploadCount.toString()
        )
        AnalyticsTracker.trackEventWithParams("tools_aiphoto_generate_click", params)
        val extra = TemplateEventHelper.buildTemplateParams(templateItem)
        extra["uploadNum"] = uploadCount.toString()
        extra["ratio"] = selectedTemplate.ratio
        extra["resolution"] = TemplateEventHelper.resolveQualityLabel(templateItem.quality)
        getHomeFrom()?.let { extra["homefrom"] = it }
        TemplateEventHelper.logEvent("tools_generate_click", extra)
        AnalyticsTracker.trackEventWithParams("tools_generate_click", extra)
    }

    /**
     * Builds templateId the same way as reportGenerateClick and sends the event under the same two
     * reporting helpers.
     */
    private fun reportPreviewShow() {
        val template = templateItem.groupName?.replace(" ", "_") ?: "none"
        val templateId = "$template" + "_" + templateItem.resId
        val params = hashMapOf(
            "templates" to templateId,
            "homefrom" to getHomeSource()
        )
        AnalyticsTracker.trackEventWithParams("tools_edit_show", params)
        val extra = TemplateEventHelper.buildTemplateParams(templateItem)
        getHomeFrom()?.let { extra["homefrom"] = it }
        TemplateEventHelper.logEvent("tools_preview_show", extra)
        AnalyticsTracker.trackEventWithParams("tools_preview_show", extra)
    }

    /**
     * Reads go through Compose state so composition tracks them.
     */
    private fun getQuota(): Int = quotaState.value

    private fun setQuota(value: Int) {
        quotaState.value = value
    }

    private fun isSubscribed(): Boolean = subscribedState.value

    private fun setSubscribed(value: Boolean) {
        subscribedState.value = value
    }

    /**
     * Null or empty paths are ignored, a missing file is skipped, and any exception, like the
     * result of delete(), is ignored.
     */
    private fun deleteFileQuietly(path: String?) {
        if (path.isNullOrEmpty()) return
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        } catch (_: Exception) {
        }
    }
}
