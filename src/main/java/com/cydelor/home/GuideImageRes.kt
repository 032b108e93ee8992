package com.cydelor.home

/** Drawable resource ids that the home screens read by name. */
object GuideImageRes {
    @JvmField val ic_ad_tag = R.drawable.ic_detail_ad_tag
}
