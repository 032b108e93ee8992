/*
 * Runs a screen where the user fills image slots 1 to 3, writes a prompt or takes one from a style
 * card, picks an output ratio and starts generation. onCreate checks the incoming template, builds
 * the guide dialogs, loads styles and renders RefEditScreen, whose callbacks lead to the handler
 * methods below. Choosing a style downloads up to two reference images into slots 2 and 3;
 * loadingSlots, filledSlots, slotFilePaths and slotRequests together tell fills made by this
 * screen apart from user edits and drop downloads that are out of date. Generation goes
 * handlePrimaryAction, then handleGenerate (network and quota checks, cropping on IO, a reward ad
 * for non-VIP users), then startFaceFusionTask, which routes to the task screen.
 */
package com.cydelor.edit.aiphoto

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.cydelor.base.bean.RefToImageStyleItem
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.AdDialog
import com.cydelor.base.dialog.LimitedPopupDialog
import com.cydelor.base.FreeTimesCounter
import com.cydelor.base.AppSettings2
import com.cydelor.base.ArouterHelper
import com.cydelor.base.getIdentifier
import com.cydelor.base.manager.RefToImageStylesManager
import com.cydelor.base.utils.RefToImageCacheManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.NetworkUtils as NetworkUtil
import com.cydelor.edit.aiphoto.components.AiPhotoComposeTheme
import com.cydelor.edit.aiphoto.components.BaseRefComposeAct
import com.cydelor.edit.aiphoto.components.RefEditScreen
import com.cydelor.edit.aiphoto.components.RefStyleCardInfo
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes

import app.analytics.AnalyticsTracker
import app.analytics.TemplateEventHelper
import listener.AudioPickListener
import commonres.CommonStrings
import commonres.GuideImages
import com.cydelor.edit.R
import com.cydelor.base.dialog.ConfirmDialog
import com.cydelor.common.utils.ToastUtils as ToastUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Ref-image edit screen using compose components for layout and styling.
 */
class RefToImageEditComposeAct : BaseRefComposeAct(), AudioPickListener {
    override val logTag = "RefToImageEditComposeAct"
    private var multiSelect = false

    /**
     * Keyed by the same id given to each RefStyleCardInfo, so a tapped card can be traced back to
     * its full item; setStyles rebuilds it each time.
     */
    private val rawStyleItems = mutableMapOf<String, RefToImageStyleItem>()
    // Slots whose path is being changed by this screen rather than by the user.
    private val loadingSlots = mutableSetOf<Int>()
    // Slots filled from style reference images.
    private val filledSlots = mutableSetOf<Int>()
    // Downloaded reference files per slot, deleted when replaced or on destroy.
    private val slotFilePaths = mutableMapOf<Int, String>()
    // Latest style reference request per slot; an older download that finishes later is discarded.
    private val slotRequests = mutableMapOf<Int, Int>()
    /**
     * The style whose prompt and references were last applied. Its nullness decides whether
     * shouldPromptForStyle asks, and clearSelectedStyle resets it when the user edits what the
     * style set.
     */
    private var selectedStyle: RefToImageStyleItem? = null
    /**
     * Baseline text last set from a tag or style; while it is empty, typing is never counted as
     * editing a style or tag prompt.
     */
    private var lastPrompt: String = ""
    /**
     * True only inside setPromptFromTag, so a handlePromptInput call made while it is set stores
     * the value without the length limit or edit tracking.
     */
    private var suppressPromptInput = false
    /**
     * Set when the user changes a tag or style prompt; together with slotChanged it makes
     * shouldConfirmPromptChange ask before a tag overwrites the text.
     */
    private var promptEdited = false
    /**
     * Stops showStyleConfirmDialog from opening a second dialog while one is up; every outcome of
     * that dialog resets it.
     */
    private var promptDialogShowing = false
    /**
     * Set once the user puts an image into slot 2 or 3 themselves; nothing in this class sets it
     * back to false.
     */
    private var slotChanged = false

    private val quotaManager = FreeTimesCounter()
    /**
     * Compose state: buildCtaState reads both values during composition, so writing them here
     * redraws the button.
     */
    private var remainingCount: Int by mutableStateOf(quotaManager.getRemainingTimes())
    private var isVip: Boolean by mutableStateOf(AppSettings2.isVipOrDebug(false))

    /**
     * Lazy so the intent is read on first use; null when the extra is absent, and then the later
     * puts and route extras that use it get no value from it.
     */
    private val homeFrom: String? by lazy {
        intent.getStringExtra("key_home_from")
    }

    /**
     * Assigned in onCreate only after the template check, so users check isInitialized, because
     * the early finish path skips the assignment and onDestroy still runs.
     */
    private lateinit var guideDialog: AiToolGuideDialog

    private lateinit var promptDescDialog: AiGuideTipDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a template the screen finishes at once and none of the setup below runs.
        val templateItem = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info") ?: run {
            finish()
            return
        }
        // A fixed effectsType is written only when extraObject is non-null, then the template is
        // stored where tracking and generation read it later.
        templateItem.extraObject?.effectsType = "7121"
        this.templateItem = templateItem
        // The second id is the picture shown while the guide loads: a drawable (the guide's text id
        // there made the placeholder load fail).
        guideDialog = createVideoGuideDialog(
            GuideImages.refToImage,
            R.drawable.ref_guide_holder
        )
        promptDescDialog = createGuideDialog()

        // Cached styles go into cardItems before setContent runs; trackPreviewShow needs
        // templateItem already set, and refreshState seeds the Compose state the first frame
        // reads.
        loadStyles()
        trackPreviewShow()
        refreshState()

        setContent {
            AiPhotoComposeTheme {
                // Recomputed on each recomposition from isVip and remainingCount; only its text
                // and icon are passed to the screen.
                val cta = buildCtaState()
                RefEditScreen(
                    titleRes = StringRes.refToImageTitle,
                    onBack = { finish() },
                    onMore = ::showGuideDialog,
                    uploadSlots = buildComposeSlots(),
                    onSelectSlot = ::handleSelectSlot,
                    onPreviewSlot = ::handlePreviewSlot,
                    onCropSlot = ::handleCropSlot,
                    onDeleteSlot = ::handleDeleteSlot,
                    promptValue = prompt,
                    onPromptChange = ::handlePromptInput,
                    styles = cardItems,
                    stylesLoading = stylesLoading,
                    selectedStyleId = focusedPath,
                    onStyleSelected = ::handleStyleSelected,
                    ratioOptions = templates,
                    selectedRatio = selectedTemplate,
                    onRatioSelected = { selectedTemplate = it },
                    promptTags = emptyList(),
                    onTagSelected = ::handlePromptTagTap,
                    onTagMoreClick = ::showPromptDescDialog,
                    onPromptClear = ::handlePromptClearRequest,
                    onPromptAction = ::showPromptMaxLengthToast,
                    generateTextRes = cta.textRes,
                    generateIconRes = cta.iconRes,
                    generateEnabled = isReadyToCompose(),
                    onGenerate = ::handlePrimaryAction
                )
            }
        }

        // Runs after setContent so the guide opens over the built screen; the stored flag limits
        // it to a single showing.
        showGuideIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes every reference file this screen downloaded; files already replaced were deleted
        // at replacement time.
        slotFilePaths.values.forEach { deleteCacheFile(it) }
        if (::guideDialog.isInitialized) {
            guideDialog.dismiss()
        }
        if (::promptDescDialog.isInitialized) {
            promptDescDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Picks up VIP or quota changes made on other screens, such as after returning from
        // subscribe.
        refreshState()
    }

    override fun getRoutePath(): String = "/edit/aiphoto_ref_to_image"

    override val multiSlotEnabled: Boolean get() = multiSelect

    @Composable
    private fun RefToImageEditScreenPreview() {
        AiPhotoComposeTheme {
        }
    }

    private fun handleSelectSlot(slot: Int) {
        pickSlotImage(slot)
    }

    private fun handlePreviewSlot(slot: Int) {
        previewSlotImage(slot)
    }

    private fun handleCropSlot(slot: Int) {
        openCropEditor(slot)
    }

    private fun handleDeleteSlot(slot: Int) {
        clearSlot(slot)
    }

    /**
     * Keeps user text at most 2000 characters and tracks edits. Example: prompt has 1990 chars and
     * a paste makes 2050, so the text is cut to 2000 and a toast shows because the new value is
     * longer than the current one. After a tag or style set lastPrompt, any differing text marks
     * the prompt edited and drops the style selection, while the slot images stay.
     */
    private fun handlePromptInput(value: String) {
        if (suppressPromptInput) {
            prompt = (value)
            return
        }
        val maxLength = 2000
        var limitedValue = value
        var warned = false
        if (limitedValue.length > maxLength) {
            if (limitedValue.length > prompt.length) {
                warned = true
            }
            limitedValue = limitedValue.take(maxLength)
        }
        if (warned) {
            ToastUtil.show(this, StringRes.promptTooLong)
        }
        prompt = (limitedValue)
        if (lastPrompt.isNotEmpty() && prompt != lastPrompt) {
            promptEdited = true
            clearSelectedStyle()
        }
    }

    /**
     * Also resets tag tracking so typing after a clear is not treated as editing a tag prompt.
     */
    override fun clearPrompt() {
        super.clearPrompt()
        lastPrompt = ""
        promptEdited = false
    }

    private fun handlePromptTagTap(tagResId: Int) {
        // Unknown tag ids or blank tag text leave the prompt unchanged.
        val text = getTagText(tagResId)?.takeIf { it.isNotBlank() } ?: return
        if (shouldConfirmPromptChange(text)) {
            showPromptTagDialog {
                setPromptFromTag(text)
            }
        } else {
            setPromptFromTag(text)
        }
    }

    /**
     * A blank prompt is cleared without asking; a non-blank one asks first and, on confirm, also
     * drops the style selection.
     */
    internal fun handlePromptClearRequest() {
        if (prompt.isBlank()) {
            clearPrompt()
            return
        }
        showPromptClearDialog {
            clearPrompt()
            clearSelectedStyle()
        }
    }

    /**
     * Refreshes state first so a VIP bought elsewhere skips the quota. For other users an empty
     * quota shows the limited dialog without logging a click; handleGenerate repeats the quota
     * check through ensureCanGenerate.
     */
    internal fun handlePrimaryAction() {
        refreshState()
        if (isVip) {
            trackGenerateClick()
            handleGenerate()
            return
        }
        val current = quotaManager.getRemainingTimes()
        if (remainingCount != current) {
            remainingCount = current
        }
        if (current <= 0) {
            showLimitedDialog()
            return
        }
        trackGenerateClick()
        handleGenerate()
    }

    /**
     * Unknown ids are ignored and blank reference URLs are dropped. Checks run in order: a style
     * with references while slot 2 or 3 holds a user image asks to replace content; otherwise a
     * style prompt asks only when shouldPromptForStyle says so; otherwise changes apply at once.
     * Example: a style with two URLs while the user has an image in slot 3 opens the replace
     * dialog.
     */
    private fun handleStyleSelected(style: RefStyleCardInfo) {
        val styleItem = rawStyleItems[style.id] ?: return
        val references = styleItem.effectRefResUrlList?.filter { !it.isNullOrBlank() }.orEmpty()
        val stylePrompt = styleItem.prompt?.takeIf { it.isNotBlank() }
        val hasReferences = references.isNotEmpty()
        // Ask before overwriting only when the style brings reference images and slot 2 or 3
        // holds a user image. Style-filled slots don't count.
        val shouldConfirmPrimaryOverride =
            hasReferences && (isSlotReady(2) || isSlotReady(3))
        // Runs in this order: select the card, set the prompt through setPromptFromTag so
        // lastPrompt tracks it, empty slots 2 and 3 when references exist, then start downloads.
        // With no references, applyStyleReferences only removes earlier style images and keeps
        // user images.
        val applyChanges = {
            selectedStyle = styleItem
            focusedPath = style.id
            if (stylePrompt != null) {
                setPromptFromTag(stylePrompt)
            }
            if (hasReferences) {
                // Empties both style slots whatever filled them, user images included, which is
                // why the replace dialog guards this case.
                clearStyleSlots()
            }
            applyStyleReferences(references)
        }
        when {
            shouldConfirmPrimaryOverride -> {
                showGenerateConfirmDialog { applyChanges() }
            }

            stylePrompt != null && shouldPromptForStyle() -> {
                showStyleConfirmDialog(applyChanges)
            }

            else -> applyChanges()
        }
    }

    /**
     * A slot found in loadingSlots means this screen made the change: only filledSlots and the
     * cached file are updated, and no request is counted. Any other change is the user's: the
     * per-slot request count goes up so a pending download for that slot is thrown away, the old
     * cached file is deleted, and removing a style-filled image from slot 2 or 3 drops the style
     * selection.
     */
    override fun onSlotChanged(slot: Int, path: String?) {
        super.onSlotChanged(slot, path)
        val wasLoading = loadingSlots.remove(slot)
        if (wasLoading) {
            if (path.isNullOrEmpty()) {
                deleteCacheFile(slotFilePaths.remove(slot))
                filledSlots.remove(slot)
            } else {
                filledSlots.add(slot)
            }
            return
        }
        slotRequests[slot] = (slotRequests[slot] ?: 0) + 1
        if (path.isNullOrEmpty()) {
            deleteCacheFile(slotFilePaths.remove(slot))
            if (filledSlots.remove(slot) && isStyleSlot(slot)) {
                clearSelectedStyle()
            }
            return
        }
        deleteCacheFile(slotFilePaths.remove(slot))
        if (filledSlots.remove(slot) && isStyleSlot(slot)) {
            clearSelectedStyle()
        }
        if (isStyleSlot(slot)) {
            slotChanged = true
            // Covers a style with one reference: it filled slot 2 only, so when the user adds an
            // image to slot 3 the images no longer match the style and the selection is dropped.
            if (selectedStyle != null && slot == 3 && filledSlots.contains(2) && !filledSlots.contains(3)) {
                if (!getSlotPath(3).isNullOrEmpty()) {
                    clearSelectedStyle()
                }
            }
        }
    }

    /**
     * A valid cache is shown at once; the network request always runs after it. Failure only
     * clears the loading flag and keeps any cached list, while success replaces the list. Both
     * callbacks switch to the UI thread before touching state.
     */
    private fun loadStyles() {
        val cached = RefToImageCacheManager.getStyleList(this)
        if (!cached.isNullOrEmpty() && RefToImageCacheManager.isCacheValid(this)) {
            setStyles(cached)
        }
        stylesLoading = true
        RefToImageStylesManager.instance.requestRefToImageStyleList(
            this,
            { _ ->
                runOnUiThread {
                    stylesLoading = false
                }
            },
            { styles ->
                runOnUiThread {
                    stylesLoading = false
                    setStyles(styles)
                }
            }
        )
    }

    private fun showGuideIfNeeded() {
        if (AppSettings2.needShowRefGuide()) {
            showGuideDialog()
            AppSettings2.setNeedShowRefGuide(false)
        }
    }

    /**
     * The loading dialog covers cropping on IO. A null result, meaning no images or any crop
     * failure, ends with a failure toast. VIP users start at once; others watch a reward ad first,
     * and the quota is used only in the ad callback, before the task starts.
     */
    private fun handleGenerate() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, StringRes.networkUnavailable)
            return
        }
        if (!ensureCanGenerate()) {
            return
        }
        lifecycleScope.launch {
            showLoadingDialog()
            val imagePaths = processSlotImages()
            if (imagePaths.isNullOrEmpty()) {
                dismissLoadingDialog()
                ToastUtil.show(this@RefToImageEditComposeAct, StringRes.generateFailed)
                return@launch
            }
            val runTask = Runnable {
                startFaceFusionTask(imagePaths)
                dismissLoadingDialog()
            }
            if (AppSettings2.isVipOrDebug(false)) {
                runTask.run()
            } else {
                showRewardAd {
                    quotaManager.consumeTime()
                    remainingCount = quotaManager.getRemainingTimes()
                    runTask.run()
                }
            }
        }
    }

    /**
     * Changes the stored template itself: trimmed prompt and a fixed category value 1800 on the
     * item and its extra object. The ratio's underscores become colons, so a ratio such as 9_16 is
     * sent as 9:16 in the JSON with the prompt. Ads are cancelled before leaving.
     */
    private fun startFaceFusionTask(paths: List<String>) {
        cancelAds()
        val templateItem = templateItem
        templateItem.prompt = prompt.trim()
        templateItem.categoryType = 1800
        templateItem.extraObject?.category = 1800

        val ratio = selectedTemplate.ratio.replace('_', ':')
        val aigcParams = JSONObject().apply {
            put("prompts", prompt.trim())
            put("outputRatio", ratio)
        }

        // Passes on the crop paths in slot order, the template, the JSON as a string, the trace
        // extra from the incoming intent and homeFrom.
        val postcard = ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withString("face_fusion_from", "custom_aivideo")
            .withStringArrayList("intent_photo_path", ArrayList(paths))
            .withParcelable("key_mv_entry_info", templateItem)
            .withString("aigc_params", aigcParams.toString())
            .withString(
                "key_aigc_or_face_trace",
                intent.getStringExtra("key_aigc_or_face_trace")
            )
            .withString("key_home_from", homeFrom)
        ActivityRouter.navigate(postcard, this)
    }

    /**
     * Skipped while finishing or before onCreate has built the dialog.
     */
    internal fun showGuideDialog() {
        if (!isFinishing) {
            if (::guideDialog.isInitialized) {
                guideDialog.show()
            }
        }
    }

    internal fun showPromptDescDialog() {
        if (!isFinishing) {
            if (::promptDescDialog.isInitialized) {
                promptDescDialog.show()
            }
        }
    }

    internal fun showPromptMaxLengthToast() {
        ToastUtil.show(this, StringRes.promptTooLong)
    }

    /**
     * Only the positive button runs the action; negative and dismiss just reset the guard. Button
     * texts are set after show.
     */
    private fun showStyleConfirmDialog(action: () -> Unit) {
        if (promptDialogShowing) return
        promptDialogShowing = true
        val dialog = ConfirmDialog(
            "",
            getString(StringRes.stylePromptConfirm),
            "",
            this,
            null
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                promptDialogShowing = false
                action()
            }

            override fun onNegative() {
                promptDialogShowing = false
            }

            override fun onExtra() {
                // No-op
            }

            override fun onDismiss() {
                promptDialogShowing = false
            }
        }
        dialog.show()
        dialog.setConfirmText(getString(CommonStrings.confirm))
        dialog.setCancelText(getString(CommonStrings.cancel))
    }

    /**
     * Runs the action only on confirm; the other outcomes do nothing, which leaves the current
     * content as it was.
     */
    private fun showGenerateConfirmDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(
            "",
            getString(StringRes.replaceContentConfirm),
            "",
            this,
            null
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                action()
            }

            override fun onNegative() {
                // No-op
            }

            override fun onExtra() {
                // No-op
            }

            override fun onDismiss() {
                // No-op
            }
        }
        dialog.show()
        dialog.setConfirmText(getString(CommonStrings.confirm))
        dialog.setCancelText(getString(CommonStrings.cancel))
    }

    /**
     * Same replace-content dialog as showGenerateConfirmDialog, used before a tag overwrites the
     * prompt.
     */
    private fun showPromptTagDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(
            "",
            getString(StringRes.replaceContentConfirm),
            "",
            this,
            null
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                action()
            }

            override fun onNegative() {
                // No-op
            }

            override fun onExtra() {
                // No-op
            }

            override fun onDismiss() {
                // No-op
            }
        }
        dialog.show()
        dialog.setConfirmText(getString(CommonStrings.confirm))
        dialog.setCancelText(getString(CommonStrings.cancel))
    }

    /**
     * Runs the clear action only on confirm; cancel keeps both prompt and style.
     */
    private fun showPromptClearDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(
            "",
            getString(StringRes.promptClearConfirm),
            "",
            this,
            null
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                action()
            }

            override fun onNegative() {
                // No-op
            }

            override fun onExtra() {
                // No-op
            }

            override fun onDismiss() {
                // No-op
            }
        }
        dialog.show()
        dialog.setConfirmText(getString(CommonStrings.confirm))
        dialog.setCancelText(getString(CommonStrings.cancel))
    }

    /**
     * Never asks for an empty prompt or identical text; otherwise asks only after a user edit or
     * slot change. Example: tag text left untouched and no slot change means another tag replaces
     * it silently.
     */
    private fun shouldConfirmPromptChange(newPrompt: String): Boolean {
        if (prompt.isBlank()) return false
        if (prompt == newPrompt) return false
        return promptEdited || slotChanged
    }

    /**
     * Asks only when a prompt or user image would be affected and no style is selected yet;
     * switching between styles never asks here.
     */
    private fun shouldPromptForStyle(): Boolean {
        val hasPrompt = prompt.trim().isNotEmpty()
        val hasSlotImage = isSlotReady(2) || isSlotReady(3)
        if (!hasPrompt && !hasSlotImage) return false
        return selectedStyle == null
    }

    /**
     * The flag wraps the assignment so handlePromptInput does not treat it as typing; lastPrompt
     * becomes the new baseline for edit detection.
     */
    private fun setPromptFromTag(text: String) {
        suppressPromptInput = true
        prompt = (text)
        lastPrompt = text
        promptEdited = false
        suppressPromptInput = false
    }

    /**
     * Maps the six tag label ids to their texts; any other id gives null.
     */
    private fun getTagText(tagResId: Int): String? {
        return when (tagResId) {
            StringRes.promptTag1 -> getString(StringRes.promptTagText1)
            StringRes.promptTag2 -> getString(StringRes.promptTagText2)
            StringRes.promptTag3 -> getString(StringRes.promptTagText3)
            StringRes.promptTag4 -> getString(StringRes.promptTagText4)
            StringRes.promptTag5 -> getString(StringRes.promptTagText5)
            StringRes.promptTag6 -> getString(StringRes.promptTagText6)
            else -> null
        }
    }

    /**
     * Runs on IO and visits slots 1, 2, 3 in order, skipping empty ones; one failed crop returns
     * null for all. Example: slots 1 and 3 filled gives two paths in that order.
     */
    private suspend fun processSlotImages(): List<String>? = withContext(Dispatchers.IO) {
        val results = ArrayList<String>()
        for (slot in listOf(1, 2, 3)) {
            if (getSlotPath(slot).isNullOrEmpty()) continue
            val path = cropSlotImage(slot)
            if (path.isNullOrEmpty()) return@withContext null
            results.add(path)
        }
        results.takeIf { it.isNotEmpty() }
    }

    /**
     * Card id is tplNo, else modelId, else index based, so a third item with neither gets
     * ref_image_2. A repeated id makes the later item replace the earlier one in rawStyleItems.
     */
    private fun setStyles(data: List<RefToImageStyleItem>) {
        rawStyleItems.clear()
        val styles = data.mapIndexed { index, item ->
            val styleId = item.tplNo ?: item.modelId ?: "ref_image_$index"
            rawStyleItems[styleId] = item
            RefStyleCardInfo(
                id = styleId,
                title = item.tplNo ?: item.modelId,
                imageUrl = item.effectVideoImageUrl,
                prompt = item.prompt
            )
        }
        setCardItems(styles)
    }

    /**
     * The first URL goes to slot 2 and the second to slot 3; further URLs are unused. The two
     * coroutines run on their own and stop with the lifecycle.
     */
    private fun applyStyleReferences(urls: List<String>) {
        lifecycleScope.launch { applyStyleReferenceToSlot(2, urls.getOrNull(0)) }
        lifecycleScope.launch { applyStyleReferenceToSlot(3, urls.getOrNull(1)) }
    }

    /**
     * Each call takes a new request number; a user change or a later style raises it, and then the
     * finished download is deleted and not applied. A blank URL removes only a style image,
     * leaving a user image. Marking loadingSlots around setSlotPath makes onSlotChanged treat the
     * change as this screen's; the removal after it clears the mark even when no callback came.
     */
    private suspend fun applyStyleReferenceToSlot(slot: Int, url: String?) {
        val request = (slotRequests[slot] ?: 0) + 1
        slotRequests[slot] = request
        if (url.isNullOrBlank()) {
            if (filledSlots.contains(slot)) {
                loadingSlots.add(slot)
                setSlotPath(slot, null)
                loadingSlots.remove(slot)
                deleteCacheFile(slotFilePaths.remove(slot))
                filledSlots.remove(slot)
            }
            return
        }
        val localPath = downloadStyleReference(url)
        if (slotRequests[slot] != request) {
            deleteCacheFile(localPath)
            return
        }
        if (localPath.isNullOrEmpty()) {
            ToastUtil.show(this, StringRes.generateFailed)
            return
        }
        // The earlier reference file for this slot is deleted before the new one is stored, so
        // each slot keeps at most one cached file.
        slotFilePaths[slot]?.let { deleteCacheFile(it) }
        slotFilePaths[slot] = localPath
        loadingSlots.add(slot)
        setSlotPath(slot, localPath)
        loadingSlots.remove(slot)
        filledSlots.add(slot)
    }

    /**
     * Glide's blocking get runs on IO; the result is copied into a new temp file in cacheDir, so
     * deleting it later leaves Glide's own cache alone. Any exception is logged and gives null.
     */
    private suspend fun downloadStyleReference(url: String): String? {
        return withContext(Dispatchers.IO) {
            try {
                val file = Glide.with(this@RefToImageEditComposeAct)
                    .asFile()
                    .load(url)
                    .submit()
                    .get()
                val target = File.createTempFile("ref_style_", ".jpg", cacheDir)
                file.copyTo(target, overwrite = true)
                target.absolutePath
            } catch (e: Exception) {
                LogUtil.logE(logTag, "download style reference failed", e)
                null
            }
        }
    }

    /**
     * Only non-empty slots are emptied, each marked as this screen's change so the style selection
     * is kept.
     */
    private fun clearStyleSlots() {
        if (!getSlotPath(2).isNullOrEmpty()) {
            loadingSlots.add(2)
            setSlotPath(2, null)
            loadingSlots.remove(2)
        }
        if (!getSlotPath(3).isNullOrEmpty()) {
            loadingSlots.add(3)
            setSlotPath(3, null)
            loadingSlots.remove(3)
        }
    }

    /**
     * Reads VIP directly instead of the isVip state, and keeps remainingCount in step with the
     * counter.
     */
    private fun ensureCanGenerate(): Boolean {
        if (AppSettings2.isVipOrDebug(false)) return true
        val current = quotaManager.getRemainingTimes()
        if (remainingCount != current) {
            remainingCount = current
        }
        if (current <= 0) {
            showLimitedDialog()
            return false
        }
        return true
    }

    private fun openSubscribe() {
        val from = "ai_video_${templateItem.getIdentifier()}"
        val postcard = ArouterHelper.getInstance()
            .build("/other/subscribe")
            .withString("open_from", from)
        ActivityRouter.navigate(postcard, this)
    }

    /**
     * Confirm opens the subscribe screen; the show event is logged before the dialog appears.
     */
    private fun showLimitedDialog() {
        val moduleName = getString(StringRes.limitedModuleName)
        val dialog = LimitedPopupDialog(
            moduleName,
            "120",
            this,
            "121"
        )
        dialog.listener = object : AdDialog.AdDialogListener {
            override fun onPositive() {
                openSubscribe()
            }

            override fun onNegative() {
                // No-op
            }

            override fun onExtra() {
                // No-op
            }

            override fun onDismiss() {
                // No-op
            }
        }
        AnalyticsTracker.trackEvent("aivideo_limitedpop_show")
        dialog.show()
        dialog.setConfirmText(getString(StringRes.limitedTip))
    }

    private fun refreshState() {
        isVip = AppSettings2.isVipOrDebug(false)
        remainingCount = quotaManager.getRemainingTimes()
    }

    /**
     * True only for a user image: a non-empty path not filled from a style. Example: slot 2
     * holding a style image gives false.
     */
    private fun isSlotReady(slot: Int): Boolean {
        val path = getSlotPath(slot)
        if (path.isNullOrEmpty()) return false
        return !filledSlots.contains(slot)
    }

    private fun isStyleSlot(slot: Int): Boolean = slot == 2 || slot == 3

    /**
     * Clearing focusedPath removes the card highlight; slot images stay.
     */
    private fun clearSelectedStyle() {
        selectedStyle = null
        focusedPath = null
    }

    private fun trackGenerateClick() {
        // Spaces in groupName become underscores, or none when null, then resId follows; e.g.
        // group Ai Art with resId 5 gives Ai_Art_5.
        val templateName = (templateItem.groupName?.replace(" ", "_") ?: "none") +
            "_" + templateItem.resId
        // Counts every non-empty slot path, style images included.
        val uploadNum = slotPaths.count { !it.isNullOrEmpty() }.toString()
        AnalyticsTracker.trackEventWithParams(
            "tools_aiphoto_generate_click",
            hashMapOf(
                "templates" to templateName,
                "homefrom" to getHomeFromSource(),
                "prompt" to getStyleIndexTag(),
                "ratio" to selectedTemplate.ratio,
                "uploadNum" to uploadNum
            )
        )

        val data = TemplateEventHelper.buildTemplateParams(templateItem).apply {
            put("uploadNum", uploadNum)
            put("ratio", selectedTemplate.ratio)
            put("resolution", TemplateEventHelper.resolveQualityLabel(templateItem.quality))
            homeFrom?.let { put("homefrom", it) }
        }

        TemplateEventHelper.logEvent("tools_generate_click", data)
        AnalyticsTracker.trackEventWithParams("tools_generate_click", data)
    }

    private fun trackPreviewShow() {
        val templateName = (templateItem.groupName?.replace(" ", "_") ?: "none") +
            "_" + templateItem.resId
        AnalyticsTracker.trackEventWithParams(
            "tools_edit_show",
            hashMapOf(
                "templates" to templateName,
                "homefrom" to getHomeFromSource()
            )
        )

        val data = TemplateEventHelper.buildTemplateParams(templateItem).apply {
            homeFrom?.let { put("homefrom", it) }
        }

        TemplateEventHelper.logEvent("tools_preview_show", data)
        AnalyticsTracker.trackEventWithParams("tools_preview_show", data)
    }

    private fun getHomeFromSource(): String {
        val category = templateItem.extraObject?.category
        // Category 1402 maps to tools; any other value, null included, maps to main.
        return if (category == 1402) "tools" else "main"
    }

    private fun getStyleIndexTag(): String {
        // One-based position of the selected card, e.g. the third card gives 3; custom when no
        // card matches focusedPath.
        val index = cardItems.indexOfFirst { it.id == focusedPath }
        return if (index >= 0) (index + 1).toString() else "custom"
    }

    private data class RefImageCtaState(
        val textRes: Int,
        val iconRes: Int?,
        val action: RefImageCtaAction
    )

    private enum class RefImageCtaAction {
        GENERATE,
        SUBSCRIBE
    }

    private fun buildCtaState(): RefImageCtaState {
        // The icon shows only for non-VIP users; action is GENERATE while VIP or quota remains.
        val icon = if (isVip) null else EditResourceIds.ctaProIcon
        val action = if (isVip || remainingCount > 0) {
            RefImageCtaAction.GENERATE
        } else {
            RefImageCtaAction.SUBSCRIBE
        }
        return RefImageCtaState(
            textRes = StringRes.generate,
            iconRes = icon,
            action = action
        )
    }

    /**
     * Null or empty paths are ignored and exceptions are caught, so cleanup never throws to its
     * callers.
     */
    private fun deleteCacheFile(path: String?) {
        if (path.isNullOrEmpty()) return
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
        }
    }
}
