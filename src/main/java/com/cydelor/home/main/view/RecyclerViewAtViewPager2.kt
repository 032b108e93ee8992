/*
 * A RecyclerView that narrows when it intercepts a move. It takes the gesture only once the
 * tracked pointer has moved past touch slop along an axis its layout manager can scroll, and
 * further along that axis than the other. Otherwise the children keep the events. The origin and
 * the active pointer are reset on each pointer down, and setScrollingTouchSlop keeps the local
 * slop in step with the one RecyclerView uses.
 */
package com.cydelor.home.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LogUtil
import kotlin.math.abs

internal class RecyclerViewAtViewPager2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * The origin of the current gesture, rounded to the nearest pixel with +0.5 and truncation; it
     * is reset on every pointer down.
     */
    private var initialTouchX = 0
    private var initialTouchY = 0
    /**
     * The pointer most recently put down; ACTION_MOVE measures from its position only.
     */
    private var activePointerId = 0

    /**
     * Starts at the default slop and is replaced whenever setScrollingTouchSlop is called.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Throws IllegalStateException when no layout manager is set.
        val lm = checkNotNull(layoutManager)
        val canScrollVertically = lm.canScrollVertically()

        val action = e.actionMasked
        val actionIndex = e.actionIndex

        return when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Record the position we first touch down at.
                activePointerId = e.getPointerId(0)
                initialTouchX = (e.x + 0.5f).toInt()
                initialTouchY = (e.y + 0.5f).toInt()

                super.onInterceptTouchEvent(e)
            }
            // A second finger becomes the tracked pointer and moves the origin, so the distance is
            // measured from where it landed.
            MotionEvent.ACTION_POINTER_DOWN -> {
                activePointerId = e.getPointerId(actionIndex)
                initialTouchX = (e.getX(actionIndex) + 0.5f).toInt()
                initialTouchY = (e.getY(actionIndex) + 0.5f).toInt()
                super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(activePointerId)
                // findPointerIndex gives a negative value when the tracked pointer is not in this
                // event, and then the move is not intercepted.
                if (index < 0) {
                    LogUtil.log("RecyclerViewAtViewPager2", "Error and get skipped")
                    return false
                }
                val x = (e.getX(index) + 0.5f).toInt()
                val y = (e.getY(index) + 0.5f).toInt()
                // The axis test applies only before dragging starts; once the view is dragging,
                // RecyclerView's own logic decides.
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    val dx = x - initialTouchX
                    val dy = y - initialTouchY
                    // Example with touchSlop 8 and a horizontal layout manager: dx 12 and dy 5
                    // pass. dx 12 and dy 12 fail, because neither axis dominates.
                    val canScrollHorizontally =
                        (layoutManager?.canScrollHorizontally() == true && abs(dx) > touchSlop
                                && abs(dx) > abs(dy))
                    val canScrollVertically =
                        (layoutManager?.canScrollVertically() == true && abs(dy) > touchSlop
                                && abs(dy) > abs(dx))
                    val shouldIntercept = canScrollVertically || canScrollHorizontally

                    // When the test fails, super is not called for this move at all, so
                    // RecyclerView's own intercept logic does not see it.
                    shouldIntercept && super.onInterceptTouchEvent(e)
                } else super.onInterceptTouchEvent(e)
            }
            else -> super.onInterceptTouchEvent(e)
        }
    }

    override fun setScrollingTouchSlop(slopConstant: Int) {
        // Matches the slop RecyclerView picks for each constant. An unknown value is logged and
        // keeps the current slop, and it is still passed on to super.
        touchSlop = when (slopConstant) {
            TOUCH_SLOP_DEFAULT -> ViewConfiguration.get(getContext()).scaledTouchSlop
            TOUCH_SLOP_PAGING -> ViewConfiguration.get(getContext()).scaledPagingTouchSlop
            else -> {
                LogUtil.log("RecyclerViewAtViewPager2", "setScrollingTouchSlop: invalid argument")
                touchSlop
            }
        }
        super.setScrollingTouchSlop(slopConstant)
    }
}
