package com.cydelor.edit.aiphoto

import android.content.Context
import android.view.LayoutInflater
import com.kyleduo.switchbutton.SwitchButton
import com.cydelor.edit.LayoutIds

/** SwitchButton factory，直接设置一次选中状态，无动画、不触发事件。 */
internal class QualitySwitchFactory(
    private val checked: Boolean,
    private val onChanged: (Boolean) -> Unit,
) : (Context) -> SwitchButton {

    override fun invoke(context: Context): SwitchButton =
        (LayoutInflater.from(context).inflate(LayoutIds.qualitySwitchButton, null, false) as SwitchButton).apply {
            // The state is set before the listener is attached, so this preset value can never
            // reach onChanged.
            setCheckedImmediatelyNoEvent(checked)
            // The listener starts from this same checked value, so only later changes are
            // reported.
            setOnCheckedChangeListener(QualityToggleListener(initial = checked, onChanged = onChanged))
        }
}
