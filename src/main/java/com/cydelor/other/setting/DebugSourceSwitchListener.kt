/*
 * Mirrors a CompoundButton's checked flag into a Compose MutableState, writing only when the two
 * differ, so repeating the same value never triggers a state write.
 */
package com.cydelor.other.setting

import android.widget.CompoundButton
import androidx.compose.runtime.MutableState

private class DebugSourceSwitchListener(
    private val state: MutableState<Boolean>,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked != state.value) {
            state.value = isChecked
        }
    }
}
