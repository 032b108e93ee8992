package com.cydelor.edit.aiphoto

import android.widget.CompoundButton

/**
 * 质量开关监听：仅状态与 initial 不同时回调。
 *
 * - 用户操作 → 回调
 * - 程序 init（与 initial 相同）→ 不回调
 */
internal class QualityToggleListener(
    private val initial: Boolean,
    private val onChanged: (Boolean) -> Unit,
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Toggling back to initial is silent: with initial true, turning off reports false, turning on
     * again reports nothing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked != initial) onChanged(isChecked)
    }
}
