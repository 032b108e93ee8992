/*
 * Composes the whole expand screen by reading act's current page, VIP, banner and loading state
 * and handing them to act.renderExpandScreen. Every callback and sub-panel slot gets a small
 * function object that forwards back to a matching act method, so the renderer never calls act
 * directly. These objects are created anew on each recomposition.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable
import com.cydelor.base.constance.Const

internal class AiPhotoExpandScreenContent(
    private val act: AiPhotoExpandComposeAct,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // showBanner is true only when vipOf is false, while bannerEnabledOf is passed separately,
        // so the renderer receives both flags.
        act.renderExpandScreen(
            page = act.pageOf,
            showBanner = !act.vipOf,
            bannerEnabled = act.bannerEnabledOf,
            loading = act.loadingOf,
            // The default status bar height is passed on as null.
            statusBarHeight = act.getStatusBarHeightNotch().takeIf {
                it != Const.STATUS_HEIGHT_DEFAULT
            },
            onBackClick = AiPhotoBackClick(act),
            onDebugTitleClick = AiPhotoDebugTitleClick(act),
            onReplaceClick = AiPhotoReplaceClick(act),
            onTabSelected = AiPhotoTabSelected(act),
            onPreviewSizeChanged = AiPhotoPreviewSizeChanged(act),
            onGenerateClick = AiPhotoGenerateClick(act),
            previewContent = AiPhotoPreviewContent(act),
            proportionPanelContent = AiPhotoProportionPanelContent(act),
            ratioPanelContent = AiPhotoRatioPanelContent(act),
            bannerContent = AiPhotoBannerHostContent(act),
        )
    }
}
