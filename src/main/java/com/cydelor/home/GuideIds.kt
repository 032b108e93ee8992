package com.cydelor.home

/** View ids that the home screens look up by name. */
object GuideIds {
    @JvmField val detail_content = R.id.detail_content
    @JvmField val aspect_frame = R.id.exo_content_frame
}
