/*
 * Compose entry point that reads the activity's current state and passes it into showScreen, with
 * lambdas that forward each UI event back to the matching activity method. The slot resources
 * shown follow the activity's current mode.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable
import com.cydelor.base.constance.Const

/** Compose 内容入口；页面布局与交互见 [AiToolVideoHugComposeAct.showScreen]。 */
@Composable
internal fun AiToolVideoHugComposeContent(act: AiToolVideoHugComposeAct) {
    // The CTA state is read once, so the button label, icon and click handler all come from the
    // same state value.
    val ctaState = act.ctaState
    act.showScreen(
        act.singleImagePath,
        act.duoImagePaths,
        act.ratioOptions,
        act.selectedRatio,
        act.promptText,
        act.getSlotResIds(act.mode),
        act.isSubscribed,
        act.cropRects,
        // the default status bar height is passed as null
        act.statusBarHeightNotch.takeIf { it != Const.STATUS_HEIGHT_DEFAULT },
        { index -> act.onImageSlotClick(index) },
        { act.pickImage() },
        { act.preview() },
        { index -> act.crop(index) },
        { text -> act.onPromptInput(text) },
        { act.clearPrompt() },
        { tag -> act.onPromptTagSelected(tag) },
        { act.showPromptMaxLengthToast() },
        { ratio -> act.onRatioSelected(ratio) },
        { act.registerDuo() },
        { act.unregisterDuo() },
        { act.registerCrop() },
        { act.unregisterCrop() },
        { checked -> act.onToggle(checked) },
        { act.showPromptInfoDialog() },
        { act.showGuideDialog() },
        act.getString(ctaState.textRes),
        ctaState.iconRes,
        act.canGenerate,
        { act.onCtaClick(ctaState) }
    )
}
