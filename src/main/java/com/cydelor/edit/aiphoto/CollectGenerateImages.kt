/*
 * Exposes the activity's suspending image collection as a package-level function that delegates to
 * collectGenerateImagesOf.
 */
package com.cydelor.edit.aiphoto

internal suspend fun collectGenerateImages(act: AiToolVideoHugComposeAct): List<String> =
    AiToolVideoHugComposeAct.collectGenerateImagesOf(act)
