/*
 * Draws a full-screen dimmed layer with a white panel at the bottom, rounded at the top, holding
 * one example image, the description and a button. The caller owns visibility: nothing is drawn
 * while isVisible is false. Both the dimmed area and the button call onClose, which is expected to
 * clear that flag.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cydelor.edit.EditResourceIds
import com.cydelor.edit.R
import com.cydelor.edit.adapter.ExampleType

/**
 * The help sheet of the AI video editors: the example picture of [type] and [description] over a
 * dimmed screen; a tap outside or on the button closes it.
 */
@Composable
fun AiPhotoHelpBottomSheet(isVisible: Boolean, type: ExampleType, description: String, onClose: () -> Unit) {
    // Returning early drops the whole overlay from the composition, so no layout space is left
    // behind.
    if (!isVisible) return
    // The when covers all three enum values, so adding a new value fails to compile until it gets
    // a picture here.
    val example = when (type) {
        ExampleType.SOLO -> EditResourceIds.exampleSolo
        ExampleType.DUO -> EditResourceIds.exampleDuo
        ExampleType.SINGLE -> EditResourceIds.exampleSingle
    }
    // Fills the screen with translucent black, and a tap on it closes the sheet.
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xCC000000)).clickable(onClick = onClose),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Bottom panel; BottomCenter alignment of the Box puts it at the screen's lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .clickable(enabled = false) {}
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Fixed 160dp tall across the full width; a null contentDescription makes
            // accessibility services skip the image.
            Image(painter = painterResource(example), contentDescription = null, modifier = Modifier.fillMaxWidth().height(160.dp))
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = description, color = Color.Black)
            Spacer(modifier = Modifier.height(16.dp))
            // Uses the same onClose as the dimmed area, so both ways out behave identically.
            Button(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.aivideo_help_got_it))
            }
        }
    }
}
