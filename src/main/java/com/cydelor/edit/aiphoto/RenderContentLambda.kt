/*
 * Builds the content of the AI photo edit screen. When composition cannot be skipped, it reads the
 * template name, flags and status bar height from the activity. It then hands these, with the
 * activity's slot paths, ratio list and bound callbacks, to renderEditScreen.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cydelor.base.constance.Const
import com.cydelor.base.getDisplayShowName
import com.cydelor.edit.StringRes

private class RenderContentLambda(
    private val act: AiPhotographEditComposeAct,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        val i = p2
        // Nothing changed since the last composition: skip this group.
        if ((i and 0xb) == 0x2 && composer.skipping) {
            // Skipping leaves the output from the previous composition in place, and no activity
            // state is read.
            composer.skipToGroupEnd()
        } else {
            // The trace start and end are each guarded by the same isTraceInProgress check. A
            // trace event therefore brackets the render only while tracing is active.
            if (isTraceInProgress()) {
                traceEventStart(767776058, i, -1, "com.cydelor.edit.aiphoto.AiPhotographEditComposeAct.onCreate.<anonymous>.<anonymous> (AiPhotographEditComposeAct.kt:144)")
            }
            // If the template has no display name, the title falls back to the default title
            // string resource.
            val templateName = act.templateItem.getDisplayShowName() ?: act.getString(StringRes.default_title)
            val isMultiImage = act.isMultiImageTemplate
            val supportsLastFrame = act.supportsLastFrame
            val lastFrameUnavailable = act.isLastFrameUnavailable
            // The activity's isRewardRequired value is what gets passed as isProUser.
            val isSubscribed = act.isRewardRequired
            // A height equal to Const.STATUS_HEIGHT_DEFAULT is passed as null. Any other measured
            // height is passed through as it is.
            val statusBarHeight = act.getStatusBarHeightNotch().let {
                if (it == Const.STATUS_HEIGHT_DEFAULT) null else it
            }
            // New callback wrappers are built on every run that is not skipped. Each one is bound
            // to the same activity, so a click always reaches the current activity's handlers.
            act.renderEditScreen(
                templateName = templateName,
                isMultiImageTemplate = isMultiImage,
                supportsLastFrame = supportsLastFrame,
                isLastFrameUnavailable = lastFrameUnavailable,
                isProUser = isSubscribed,
                statusBarHeight = statusBarHeight,
                onBackClick = FinishActivityAction(act),
                onHelpClick = OnCreateShowHelpRef(act),
                selectedImagePaths = act.selectedImagePaths,
                presetUri = act.singleImagePath,
                selectedItem = act.selectedItem,
                itemList = act.itemList,
                onPickImage = HandlePickImageRef(act),
                onSlotPreviewUpdate = PreviewSlotRef(act),
                onRatioChanged = RatioChangedListener(act),
                onCropSlot = HandleCropSlotRef(act),
                onRegisterCropContainer = RegisterCropContainerRef(act),
                onUnregisterCropContainer = UnregisterCropContainerRef(act),
                onGenerateClick = HandleGenerateRef(act),
                composer = composer,
                changed = 0,
                changed1 = 1073741896,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
