/*
 * Supplies the Compose body for the reference-to-video edit screen as a (Composer, Int) -> Unit
 * object that holds the activity. Each pass reads the current state from act, including CTA state,
 * templates, prompt, style items, slots and ratio model, and hands it to RefToVideoEditContent.
 * Every user action is routed back to act through method references or lambdas, so no UI state
 * lives in this class. Trace events bracket the render only while tracing is active.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cydelor.base.constance.Const
import com.cydelor.edit.StringRes
import com.cydelor.edit.aiphoto.components.RefToVideoEditContent

/**
 * 参考图生视频编辑页的 Compose 内容区。
 */
internal class RefToVideoEditComposeActContent(
    private val act: RefToVideoEditComposeAct,
) : (Composer, Int) -> Unit {

    /**
     * Delegates to renderContent so this object can be passed wherever a composable lambda of this
     * shape is expected.
     */
    override fun invoke(composer: Composer, changed: Int) {
        renderContent(composer, changed)
    }

    private fun renderContent(composer: Composer, changed: Int) {
        // The body is skipped only when the change flags masked with 11 equal 2 and the composer
        // allows skipping. For example, changed = 2 gives 2 and 11 = 2, so if skipping is true the
        // else branch keeps the previous output.
        if (changed and 11 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1519500698,
                    changed,
                    -1,
                    "com.cydelor.edit.aiphoto.RefToVideoEditComposeAct.onCreate.<anonymous>.<anonymous> (RefToVideoEditComposeAct.kt:94)",
                )
            }

            // Built once per pass so that the CTA text and icon below come from the same state
            // snapshot.
            val ctaState = act.invokeBuildCtaState()
            // The arguments are re-read from act on every recomposition. The CTA is shown only
            // when invokeHasAnySlot returns true.
            RefToVideoEditContent(
                title = StringRes.refToVideoTitle,
                // 状态栏高度等于默认值时传 null
                statusBarHeight = act.statusBarHeightNotch.takeUnless { it == Const.STATUS_HEIGHT_DEFAULT },
                onBackClick = { act.finish() },
                onRightClick = act::showGuideDialog,
                templates = act.invokeGetTemplates(),
                onSlotSelected = act::handleSelectSlot,
                onSlotPreview = act::handlePreviewSlot,
                onSlotCrop = act::handleCropSlot,
                onSlotDelete = act::handleDeleteSlot,
                promptLabel = act.invokeGetPrompt(),
                onPromptChanged = act::handlePromptInput,
                stylePickerItems = act.invokeGetStyleItems(),
                isStyleGenerating = act.invokeIsGenerating(),
                selectedStyleKey = act.invokeGetSelectedKey(),
                onStyleItemClick = act::handleStyleSelected,
                effectResults = act.invokeGetSlots(),
                ratioModel = act.invokeGetRatioModel(),
                onRatioChanged = { ratio -> act.invokeSetSelectedEffect(ratio) },
                promptTags = emptyList(),
                onPromptTagClick = { tag -> act.invokeAppendPromptTag(tag) },
                onPromptInfoClick = act::showPromptDescDialog,
                onPromptClearClick = { act.invokeClearPrompt() },
                onPromptMaxLengthReached = { act.invokeShowPromptMaxLengthToast() },
                ctaTextRes = ctaState.textRes,
                ctaIconRes = ctaState.iconRes,
                ctaVisible = act.invokeHasAnySlot(),
                onCtaClick = { act.invokePrimaryAction() },
                composer = composer,
                changed = 16777216,
                changed1 = 1207959552,
                changed2 = 48,
                changed3 = 112,
            )

            // Closes the trace section opened at the start of the body, and only when tracing is
            // in progress.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Moves the composer past this group's stored content, so the skipped body keeps its
            // earlier output.
            composer.skipToGroupEnd()
        }
    }
}
