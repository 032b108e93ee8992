package com.cydelor.home

/**
 * Raw ids of the guide pages' videos, played through android.resource URIs: a default and an
 * India ("IN" channel) version.
 */
object GuideLocaleRes {
    @JvmField
    val guideVideoDefault = R.raw.guide_video_default
    @JvmField
    val guideVideo = R.raw.guide_video_default
    @JvmField
    val guideVideoIndia = R.raw.guide_video_india
    @JvmField
    val guideVideoIn = R.raw.guide_video_india
}
