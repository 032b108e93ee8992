package com.cydelor.home.detail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.base.bean.TemplateItem
import com.google.android.exoplayer2.ui.PlayerView

/** The detail screen as the pager controller sees it: its views and what it hears back. */
interface DetailPageHost {
    fun getTouchMask(): View
    fun getVideoContainer(): ConstraintLayout
    fun getPlayerView(): PlayerView
    fun getViewPager(): ViewPager2
    fun getLoadingView(): LottieAnimationView
    fun hideLoading()
    fun onPlayerIdle()
    fun onUserTouch()

    /** Sizes the video container and player to [data]'s video ratio. */
    fun updateVideoLayout(data: TemplateItem)

    /** The page at [position] finished loading its preview ([loaded]) or started loading it. */
    fun onLoadStateChanged(loaded: Boolean, position: Int)
}
