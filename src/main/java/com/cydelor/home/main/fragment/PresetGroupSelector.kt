/*
 * Selects the tab whose group name equals the preset name. It moves the pager without animation
 * and selects the matching tab as well.
 */
package com.cydelor.home.main.fragment

import android.view.View
import com.cydelor.common.utils.LogUtil

class PresetGroupSelector(
    private val view: View,
    private val fragment: AiPhotoTemplatesFragment,
    private val presetName: String
) : Runnable {
    override fun run() {
        val presetIndex = fragment.getCurrentTemplateGroupsOf().indexOfFirst { it.groupName == presetName }
        LogUtil.log(AiPhotoTemplatesFragment.TAG, "Preset group name: $presetName, index: $presetIndex")
        // indexOfFirst gives -1 when no group matches, which leaves the current selection
        // unchanged.
        if (presetIndex >= 0) {
            fragment.setSelectedTabIndex(presetIndex)
            fragment.binding.viewPager.setCurrentItem(presetIndex, false)
            fragment.binding.tabLayout.getTabAt(presetIndex)?.select()
        }
    }
}
