/*
 * Applies checked to a SwitchButton, then attaches a fresh RebindToggleListener seeded with that
 * same value.
 */
package com.cydelor.edit.aiphoto

import com.kyleduo.switchbutton.SwitchButton

/** 先移除监听再设置选中状态，避免触发回调，然后重新绑定监听。 */
internal class RebindSwitchAction(
    private val checked: Boolean,
    private val onChanged: (Boolean) -> Unit,
) : (SwitchButton) -> Unit {

    override fun invoke(button: SwitchButton) {
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        // A new listener on each call replaces the previous one, so the last-known state resets to
        // checked.
        RebindToggleListener(initial = checked, onChanged = onChanged)
            .let(button::setOnCheckedChangeListener)
    }
}
