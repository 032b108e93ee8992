package com.cydelor.home

/** Layout resource ids that the home screens read by name. */
object HomeLayout {
    @JvmField val activity_detail_vertical = R.layout.activity_detail_vertical
}
