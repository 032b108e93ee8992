/*
 * Holds ready-made composable lambdas, each stored as a val inside a nested object, so each lambda
 * is built once and then reused. Each lambda builds its own aspect-ratio list, takes its first
 * entry as the selected ratio, and renders one screen with fixed arguments. The ref-to-image
 * lambda calls RefToImageScreen with three upload slots and two style cards. The hug lambda calls
 * renderHugScreen and keeps a mode in remembered state that its mode callback updates. The two
 * objects share no state, and both lambdas must run inside a composition because remember and
 * stringResource need one.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.aiphoto.components.AiPhotoComposeMode
import com.cydelor.edit.aiphoto.components.AspectRatioOptions
import com.cydelor.edit.aiphoto.components.RefStyleCardInfo
import com.cydelor.edit.aiphoto.components.RefToImageScreen
import com.cydelor.edit.aiphoto.components.RefUploadSlotState

/**
 * Serves only as a namespace with no state of its own; each nested object, and so its val, is
 * initialized on first access.
 */
object ComposableSingletons {
    /**
     * The ratios.first() call throws NoSuchElementException if buildRefImageOptions returns an
     * empty list, so that builder must yield at least one option. Only slot 1 gets true as its
     * third argument and the main icon, label and hint resources; slots 2 and 3 use the same plain
     * upload resources and differ only in their number.
     */
    object RefToImageEditComposeActKt {
        // Sample screen content: fixed data and no-op callbacks.
        val `lambda-1`: @Composable () -> Unit = {
            val ratios = AspectRatioOptions.buildRefImageOptions()
            RefToImageScreen(
                StringRes.title_text,
                null,
                {},
                {},
                uploadSlots = listOf(
                    RefUploadSlotState(
                        1,
                        null,
                        true,
                        EditResourceIds.uploadSlotMainIcon,
                        StringRes.uploadSlotMainLabel,
                        StringRes.uploadSlotMainHint,
                        false,
                        null,
                    ),
                    RefUploadSlotState(
                        2,
                        null,
                        false,
                        EditResourceIds.uploadSlotIcon,
                        StringRes.uploadSlotLabel,
                        StringRes.uploadSlotHint,
                        false,
                        null,
                    ),
                    RefUploadSlotState(
                        3,
                        null,
                        false,
                        EditResourceIds.uploadSlotIcon,
                        StringRes.uploadSlotLabel,
                        StringRes.uploadSlotHint,
                        false,
                        null,
                    ),
                ),
                onUploadSlotClick = {},
                onUploadSlotDeleteClick = {},
                onUploadSlotEditClick = {},
                onUploadSlotPreviewClick = {},
                prompt = "",
                onPromptChange = {},
                styleCards = listOf(
                    RefStyleCardInfo("preview_1", "Style A", "", ""),
                    RefStyleCardInfo("preview_2", "Style B", "", ""),
                ),
                isStylesLoading = false,
                selectedStyle = null,
                onStyleCardClick = {},
                aspectRatioOptions = ratios,
                selectedAspectRatio = ratios.first(),
                onAspectRatioSelected = {},
                endItemSlots = emptyList(),
                onEndItemClick = {},
                onStylesMoreClick = {},
                onGenerateClick = {},
                placeHolder = StringRes.prompt_text,
                promptIconResId = EditResourceIds.promptIcon,
                isGenerateBtnLoading = false,
                onPromptInputClick = {},
            )
        }
    }

    /**
     * The mode value starts at SOLO and remember keeps it across recompositions. When
     * renderHugScreen invokes the { mode = it } callback with another AiPhotoComposeMode, that
     * value replaces SOLO, and the next recomposition passes it back in. As above, ratios.first()
     * needs buildAllOptions to return a non-empty list.
     */
    object AiPhotoVideoHugComposeActKt {
        // Sample screen content: fixed data, a local mode state and no-op callbacks.
        val `lambda-1`: @Composable () -> Unit = {
            val ratios = AspectRatioOptions.buildAllOptions()
            var mode by remember { mutableStateOf(AiPhotoComposeMode.SOLO) }
            renderHugScreen(
                true,
                false,
                false,
                stringResource(StringRes.screenTitle),
                null,
                false,
                true,
                true,
                10,
                false,
                true,
                mode,
                listOf(null, null),
                null,
                null,
                ratios,
                ratios.first(),
                { mode = it },
                {},
                {},
                {},
                {},
                { _, _ -> },
                {},
                {},
                false,
                {},
                {},
            )
        }
    }
}
