/*
 * Copies a CompoundButton's checked flag into a Compose MutableState, and skips the write when the
 * state already holds that value.
 */
package com.cydelor.other.setting

import android.widget.CompoundButton
import androidx.compose.runtime.MutableState

private class DebugSourceSwitchListenerAlt(
    private val state: MutableState<Boolean>,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked != state.value) {
            state.value = isChecked
        }
    }
}
