/*
 * Renders the hug-composition screen from the activity's current state each time Compose runs this
 * content. It skips when allowed; otherwise it reads mode, slot paths, ratio items, credit cost
 * and flags from the activity and hands them to renderHugScreen. User actions come back through
 * function-reference wrappers bound to the same activity, such as ModeChangeReference and
 * HandleGenerateReference, plus FinishLambda for onProgressFinish. The two constructor flags pass
 * through unchanged as canAccessGallery and vipAvailable.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.cydelor.base.constance.Const
import com.cydelor.base.getDisplayShowName
import com.cydelor.edit.StringRes

import kotlin.jvm.internal.Lambda

/** 页面的 Compose 内容：读取页面状态并渲染合成界面 */
internal class ComposeContentLambda(
    private val act: AiPhotoVideoHugComposeAct,
    private val extraFlag1: Boolean,
    private val extraFlag2: Boolean,
) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the change bits masked with 0xb equal 2 and the composer reports it may skip,
        // nothing is re-read and the group's previous output is kept.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end are each guarded by isTraceInProgress, so a trace section is opened
            // and closed only while tracing is active.
            if (isTraceInProgress()) {
                traceEventStart(
                    821222664,
                    changed,
                    -1,
                    "com.cydelor.edit.aiphoto.AiPhotoVideoHugComposeAct.onCreate.<anonymous>.<anonymous> (AiPhotoVideoHugComposeAct.kt:224)"
                )
            }
            val isMultiSlot = act.isMultiSlotMode()
            val isSpecial = act.isSpecialTemplateFromCompose()
            val isLast = act.isLastFrameDisabled()
            // Falls back to the localized default title when getDisplayShowName yields null for
            // the template item.
            val templateTitle = getDisplayShowName(act.getTemplateItem()) ?: act.getString(StringRes.default_template_title)
            // 状态栏高度等于默认值时传 null
            val statusH = act.getStatusBarHeightNotch().let {
                if (it == Const.STATUS_HEIGHT_DEFAULT) null else it
            }
            // Every argument is read from the activity on this pass, and new callback wrappers are
            // built each time, all bound to act.
            renderHugScreen(
                templateShowMulti = isMultiSlot,
                isSpecialTemplate = isSpecial,
                isLastFrameDisable = isLast,
                templateTitle = templateTitle,
                statusBarHeight = statusH,
                isGenerating = act.isGeneratingFromCompose(),
                isGenerateAllowed = act.isGenerateAllowed(),
                canAccessGallery = extraFlag1,
                creditCost = act.getCreditCostStatic(),
                vipAvailable = extraFlag2,
                isHelpGuideNeeded = act.isGuideNeeded(),
                mode = act.getComposeMode(),
                slotPaths = act.getSlotPaths(),
                slot3Path = act.getSlot3PathStatic(),
                slot4Path = act.getSlot4PathStatic(),
                ratioItems = act.getComposeItems(),
                composeRatio = act.getComposeResult(),
                onModeChange = ModeChangeReference(act),
                onPickImage = PickImageReference(act),
                onPreviewSlot = PreviewSlotReference(act),
                onCrop = CropReference(act),
                onRatioSelected = RatioSelectedReference(act),
                onRegisterCropContainer = RegisterCropContainerReference(act),
                onUnregisterCropContainer = UnregisterCropContainerReference(act),
                onShowHelp = ShowHelpDialogReference(act),
                canStart = act.canStartStatic(),
                onGenerate = HandleGenerateReference(act),
                onProgressFinish = FinishLambda(act),
                composer = composer,
                changed = 0,
                changed1 = 2359296,
                changed2 = 0,
                changed3 = 0,
            )
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
