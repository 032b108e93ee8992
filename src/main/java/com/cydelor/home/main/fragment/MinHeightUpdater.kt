/*
 * Sets the content container's minimum height to the header height plus the tab layout's height
 * and bottom margin, for example 300 + 48 + 8 = 356 px. It must run after layout, because view
 * heights are zero before then.
 */
package com.cydelor.home.main.fragment

import android.view.View
import android.view.ViewGroup
import databinding.AiPhotoTemplatesFragmentBinding as AiPhotoTemplatesBinding

class MinHeightUpdater(
    private val view: View,
    private val binding: AiPhotoTemplatesBinding
) : Runnable {

    override fun run() {
        val marginBottom = (binding.tabLayout.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.bottomMargin ?: 0
        val tabHeight = binding.tabLayout.height + marginBottom
        binding.contentContainer.minimumHeight = binding.header.height + tabHeight
    }
}
