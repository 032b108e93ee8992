/*
 * Keeps the Compose content lambdas for one screen as values of singleton objects, so each lambda
 * is created once when its object initializes rather than on every recomposition. One draws a back
 * icon and the other centres bold gradient text sized from a dimension resource.
 */
package com.cydelor.other.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import nf.DimenRes
import nf.DrawableRes
import nf.StringRes
import e1.s_2

internal object ComposableSingletons {

    object SettingComposeActivityKt {

        /**
         * Shows the back drawable, using a literal content description rather than a string
         * resource.
         */
        val backIconComposable: @Composable () -> Unit = {
            Image(
                painter = painterResource(id = DrawableRes.backIcon),
                contentDescription = "back"
            )
        }

        /**
         * The BoxScope receiver means this lambda can only run as the content of an enclosing Box.
         * In the modifier chain, wrapContentSize after fillMaxSize centres the inner content
         * within the full area. The padding then applies around that wrapped content.
         */
        val boxComposable: @Composable BoxScope.() -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .wrapContentSize()
                    .padding(horizontal = dimensionResource(DimenRes.horizontalPadding)),
                contentAlignment = Alignment.Center,
                content = {
                    showGradientText(
                        stringResource(id = StringRes.gradientText),
                        s_2.e(dimensionResource(id = DimenRes.textSize)),
                        FontWeight.Bold
                    )
                }
            )
        }

    }
}
