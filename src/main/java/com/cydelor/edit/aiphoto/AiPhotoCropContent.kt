/*
 * Builds the crop screen as a composable function object. On each composition it reads the
 * activity's current state and callbacks and passes them to callAiPhotoCropScreen. Nothing is
 * drawn while no ratio is selected. Trace start and end calls wrap the work only while a trace is
 * in progress.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.cydelor.base.constance.Const

private class AiPhotoCropContent(private val act: AiPhotoCropComposeAct) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        renderContent(composer, changed)
    }

    private fun renderContent(composer: Composer, changed: Int) {
        // When the changed bits masked with 11 equal 2 and the composer reports skipping, the
        // earlier output is kept. The group is closed before any activity state is read or any
        // trace event is started.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The end call below uses the same check, so every start is matched even when nothing is
        // drawn.
        if (isTraceInProgress()) {
            traceEventStart(-1872869402, changed, -1, "com.cydelor.edit.aiphoto.AiPhotoCropComposeAct.onCreate.<anonymous>.<anonymous> (AiPhotoCropComposeAct.kt:187)")
        }
        val selectedRatio = act.getSelectedRatio()
        // A null ratio leaves this pass empty, but the trace still ends below.
        if (selectedRatio != null) {
            val imagePath = act.getImagePath()
            val isEnhance = act.isEnhance
            val iconUrl = act.iconUrl
            val isAdRequired = act.isAdRequired
            val isBannerEnabled = act.getIsBannerEnabled()
            val isBannerShowing = act.isBannerShowing
            val statusBarHeight = act.statusBarHeightNotch
            // The default notch height is passed on as null
            val statusBarHeightOrNull = if (Const.STATUS_HEIGHT_DEFAULT != null && statusBarHeight == Const.STATUS_HEIGHT_DEFAULT) null else statusBarHeight
            // These are bound references, so the screen's events call back into this same act
            // instance.
            val onBackClick = act::handleBackClick
            val onDebugTitleClick = act::handleDebugTitleClick
            val onReplaceRequest = act::handleReplaceRequest
            val ratioOptions = act.ratioOptions
            val onRatioSelected = act::handleRatioSelected
            val onGenerateClick = act::handleGenerateClick
            val onRegisterCropContainer = act::registerCropContainer
            val onUnregisterCropContainer = act::unregisterCropContainer
            val onRegisterBannerContainer = act::registerBannerContainer
            // Passing composer lets the screen join this composition.
            act.callAiPhotoCropScreen(
                imagePath,
                isEnhance,
                iconUrl,
                isAdRequired,
                isBannerEnabled,
                isBannerShowing,
                statusBarHeightOrNull,
                onBackClick,
                onDebugTitleClick,
                onReplaceRequest,
                ratioOptions,
                selectedRatio,
                onRatioSelected,
                onGenerateClick,
                onRegisterCropContainer,
                onUnregisterCropContainer,
                onRegisterBannerContainer,
                composer,
                0,
                16777288
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
