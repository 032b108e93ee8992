/*
 * Composable function object that, when composed, draws the banner host through
 * act.renderBannerHost.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable

internal class AiPhotoBannerHostContent(
    private val act: AiPhotoExpandComposeAct,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        act.renderBannerHost()
    }
}
