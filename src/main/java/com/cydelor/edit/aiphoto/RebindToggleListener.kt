package com.cydelor.edit.aiphoto

import android.widget.CompoundButton

/** 重绑定时添加的 listener：与 init 时结构一致，可被下一次 update 替换。 */
internal class RebindToggleListener(
    private val initial: Boolean,
    private val onChanged: (Boolean) -> Unit,
) : CompoundButton.OnCheckedChangeListener {
    private var last = initial

    /**
     * Only a state that differs from the last reported one (starting at initial) reaches
     * onChanged.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked != last) {
            last = isChecked
            onChanged(isChecked)
        }
    }
}
