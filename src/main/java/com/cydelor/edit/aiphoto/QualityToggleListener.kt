package com.cydelor.edit.aiphoto

import android.widget.CompoundButton

/**
 * 质量开关监听：仅状态与上次状态（起始为 initial）不同时回调。
 *
 * - 用户操作 → 回调
 * - 程序 init（与 initial 相同）→ 不回调
 */
internal class QualityToggleListener(
    private val initial: Boolean,
    private val onChanged: (Boolean) -> Unit,
) : CompoundButton.OnCheckedChangeListener {

    private var last: Boolean = initial

    /**
     * Reports every change from the last known state: with initial true, turning off reports false,
     * turning on again reports true.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked != last) {
            last = isChecked
            onChanged(isChecked)
        }
    }
}
