package com.cydelor.home

/**
 * View ids the home and guide screens look up by hand (findViewById) rather than through a binding.
 */
object GuideIds {
    @JvmField
    val backgroundImage = R.id.background_image
    @JvmField
    val ivGuide = R.id.iv_guide
    @JvmField
    val guideImage = R.id.guide_image
    @JvmField val detail_content = R.id.detail_content
    @JvmField val aspect_frame = R.id.exo_content_frame
    @JvmField val icon = R.id.icon
    @JvmField val label = R.id.label
    @JvmField val toSetting = R.id.toSetting
    @JvmField val close = R.id.close
    @JvmField val rv_template_list = R.id.recycler_view
}
