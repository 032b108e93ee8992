package com.cydelor.edit.aiphoto

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.dialog.AdDialog
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.aiphoto.components.RefComposeScreen
import com.cydelor.edit.aiphoto.components.RefStyleCardInfo
import com.cydelor.edit.aiphoto.components.RefUploadSlotState
import app.editor.effect.ImageRatio
import kotlinx.coroutines.launch

/**
 * Compose implementation of the reference to video edit screen.
 */
class RefToVideoEditComposeAct {
    /**
     * Only onPositive runs the action. Negative, close and dismiss do nothing, so leaving the
     * dialog any other way keeps the screen as it is.
     */
    class ExitDialogCallback(
        private val action: () -> Unit,
        private val self: RefToVideoEditComposeAct,
    ) : AdDialog.AdDialogListener {
        override fun onPositive() {
            action()
        }

        override fun onNegative() {}

        override fun onClose() {}

        override fun onDismiss() {}
    }

    /**
     * Same contract as ExitDialogCallback: the action runs only on the positive button.
     */
    class ConfirmDialogCallback(
        private val action: () -> Unit,
        private val self: RefToVideoEditComposeAct,
    ) : AdDialog.AdDialogListener {
        override fun onPositive() {
            action()
        }

        override fun onNegative() {}

        override fun onClose() {}

        override fun onDismiss() {}
    }

    /**
     * Same contract as ExitDialogCallback: the retry action runs only on the positive button.
     */
    class RetryDialogCallback(
        private val action: () -> Unit,
        private val self: RefToVideoEditComposeAct,
    ) : AdDialog.AdDialogListener {
        override fun onPositive() {
            action()
        }

        override fun onNegative() {}

        override fun onClose() {}

        override fun onDismiss() {}
    }

    /**
     * Steps run in order inside one coroutine, so navigation starts only after invokeEnsureExample
     * returns, and onProceedDone runs only after navigation. The coroutine belongs to
     * lifecycleScope, so it is cancelled with the lifecycle and onProceedDone may then never run.
     */
    private fun proceed(uploadedUrls: List<String>) {
        lifecycleScope.launch {
            invokeEnsureExample()
            invokeNavigateToResult(uploadedUrls)
            onProceedDone()
        }
    }

    @Preview
    @Composable
    private fun RefToVideoEditScreenPreview() {
        val ratioList =
            listOf(
                ImageRatio("9:16", "9:16", EditResourceIds.edit_icon_resolution_11, EditResourceIds.edit_icon_resolution_11),
                ImageRatio("16:9", "16:9", EditResourceIds.edit_icon_ratio_169, EditResourceIds.edit_icon_ratio_169),
                ImageRatio("1:1", "1:1", EditResourceIds.edit_icon_ratio_11, EditResourceIds.edit_icon_ratio_11)
            )

        // All three slots have a null source URI, so the preview shows them empty. Their 720 by
        // 1280 size is the 9:16 shape, matching the first ratio.
        val slots =
            listOf(
                RefUploadSlotState(
                    subjectLabelRes = EditResourceIds.ref_label_0005,
                    sourceUriString = null,
                    editWidthPx = 720,
                    editHeightPx = 1280
                ),
                RefUploadSlotState(
                    subjectLabelRes = EditResourceIds.ref_label_0002,
                    sourceUriString = null,
                    editWidthPx = 720,
                    editHeightPx = 1280
                ),
                RefUploadSlotState(
                    subjectLabelRes = EditResourceIds.ref_label_0009,
                    sourceUriString = null,
                    editWidthPx = 720,
                    editHeightPx = 1280
                ),
            )

        val styles =
            listOf(
                RefStyleCardInfo(
                    styleId = 0,
                    previewUri = "",
                    resultUri = "",
                    nameResId = StringRes.style1,
                    tagResId = StringRes.preference,
                    titleResId = StringRes.style1,
                    promptResId = StringRes.style1Prompt,
                    optionLabels = listOf("option5", "option6"),
                    isFavorite = false,
                    showFavoriteAction = true
                )
            )

        // Every callback is a no-op, so taps in the preview change nothing. currentRatio is the
        // first entry, 9:16, and firstOrNull would give null for an empty list.
        MaterialTheme {
            RefComposeScreen(
                titleResId = StringRes.titleResId,
                statusBarLabel = null,
                onBack = {},
                onCreate = {},
                uploadSlots = slots,
                onPrimaryUploadClick = {},
                onSecondaryUploadClick = {},
                onThirdUploadClick = {},
                onResolutionSelect = {},
                promptText = "",
                onPromptChange = {},
                styleCards = styles,
                isStyleLoading = false,
                selectedStyle = null,
                onStylePreviewClick = {},
                ratioOptions = ratioList,
                currentRatio = ratioList.firstOrNull(),
                onRatioChange = {},
                promptTags = emptyList(),
                onPromptTagTap = {},
                onPromptClearRequest = {},
                onPromptMaxLength = {},
                onPrimaryAction = {},
                summonLabel = StringRes.summon,
                summonIcon = EditResourceIds.icon_ai_cha0_ref,
                isCreating = false,
                onSummonClick = {}
            )
        }
    }
}
