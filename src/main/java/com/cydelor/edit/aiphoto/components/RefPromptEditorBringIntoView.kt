/*
 * Suspends while the requester asks for its attached content to be scrolled into view.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.foundation.relocation.BringIntoViewRequester

internal suspend fun BringIntoViewRequester.refPromptEditorBringIntoView() {
    bringIntoView()
}
