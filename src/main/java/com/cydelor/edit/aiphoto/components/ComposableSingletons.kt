/*
 * Holds one stored composable lambda that shows RefPromptEditor with an empty prompt, a localized
 * placeholder and three tag options, with all five callbacks left empty.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cydelor.edit.StringRes

internal object ComposableSingletons {
    internal object RefComposeComponentsKt {
        /**
         * This lambda is built once, when the object first loads, and reused each time it is read;
         * onPromptChange ignores its input, so the prompt passed in stays empty.
         */
        val `lambda-1`: @Composable () -> Unit =
            {
                RefPromptEditor(
                    prompt="",
                    placeHolder=stringResource(StringRes.promptPlaceholder),
                    onPromptChange={
                    },
                    onGenerate={
                    },
                    tagOptions=listOf(StringRes.promptTagFirst, StringRes.promptTagSecond, StringRes.promptTagThird),
                    onTagClick={
                    },
                    onFocusChange={
                    },
                    onDismiss={
                    }
                )
            }
    }
}
