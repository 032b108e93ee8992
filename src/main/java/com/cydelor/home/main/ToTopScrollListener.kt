/*
 * Shows or hides the back-to-top button based on the accumulated vertical scroll of a
 * RecyclerView. onScrolled adds each dy to the shared counter. Dragging hides the button at once,
 * and reaching idle schedules a check 600 ms later through the activity's handler. That check
 * shows the button only when the counter exceeds the screen height.
 */
package com.cydelor.home.main

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.common.utils.LogUtil
import kotlin.jvm.internal.Ref

class ToTopScrollListener(
    private val activity: BaseEditActivity,
    private val tempScrollY: Ref.IntRef,
    private val toTop: ImageView,
    private val logTag: String
) : RecyclerView.OnScrollListener() {
    /**
     * 滑动停止后根据滚动距离显示或隐藏返回顶部按钮.
     */
    private val toTopRunnable: Runnable = Runnable { updateVisibility(activity, tempScrollY, toTop) }

    private fun updateVisibility(activity: BaseEditActivity, tempScrollY: Ref.IntRef, toTop: ImageView) {
        if (!activity.isActivityDestroyed()) {
            // The comparison is strictly greater: with heightPixels 2400, a counter of 2500 shows
            // the button and 2400 hides it.
            if (tempScrollY.element > activity.resources.displayMetrics.heightPixels) {
                showWithSlide(toTop)
            } else {
                hideWithSlide(toTop)
            }
        }
    }

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                LogUtil.log(logTag, "List Idle.")
                // Removing first keeps at most one pending check, so each new idle state restarts
                // the 600 ms wait; nothing is scheduled when mHandler is null.
                activity.mHandler?.removeCallbacks(toTopRunnable)
                activity.mHandler?.postDelayed(toTopRunnable, 600)
            }

            RecyclerView.SCROLL_STATE_DRAGGING -> {
                LogUtil.log(logTag, "List DRAGGING:${tempScrollY.element}")
                if (activity.isActivityDestroyed()) {
                    return
                }
                // Cancels any pending idle check so it cannot show the button again while the user
                // drags.
                activity.mHandler?.removeCallbacks(toTopRunnable)
                hideWithSlide(toTop)
            }

            RecyclerView.SCROLL_STATE_SETTLING -> {
                LogUtil.log(logTag, "List Settling")
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // dy is positive when scrolling down and negative when scrolling up, so the counter tracks
        // the offset from its start value.
        tempScrollY.element = tempScrollY.element + dy
        LogUtil.log(logTag, "WTF onScrolled: currentScrollY:${tempScrollY.element} dy:$dy")
    }
}
