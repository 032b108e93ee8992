/*
 * A LinearLayoutManager whose smooth scrolls put the target item in the middle of the list, or,
 * with centering off, against its start edge (the end edge in right-to-left layouts). Each manager
 * creates one scroller and reuses it for every smoothScrollToPosition call, with a fixed speed per
 * pixel. Layout passes swallow IndexOutOfBoundsException.
 */
package com.cydelor.edit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.AppContextHolder;
import com.cydelor.common.utils.DeviceUtils;

public class CenterLayoutManager extends LinearLayoutManager {
    private final CenterSmoothScroller smoothScroller;

    public CenterLayoutManager(Context context) {
        super(context);
        smoothScroller = new CenterSmoothScroller(context);
    }

    public void setCenterAlign(boolean centerAlign) {
        this.smoothScroller.setAlignCenter(centerAlign);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Ignored so that an inconsistent data set does not crash the layout pass
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The one shared scroller is given the new target and started, rather than building a
        // scroller per call.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        private boolean alignCenter = true;

        CenterSmoothScroller(Context context) {
            super(context);
        }

        public void setAlignCenter(boolean alignCenter) {
            this.alignCenter = alignCenter;

        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Distance from the view's center to the box's center, using integer division.
            // Example: box 0..1000 and view 700..900 give 500 − 800 = −300, moving the view 300 px
            // toward the start.
            int result = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            // Direction is read from the app context on every call, so a change of layout
            // direction is followed.
            if (DeviceUtils.isRtl(AppContextHolder.appContext)) {
                // In right-to-left layouts, non-centered mode aligns the view's end with the box's
                // end.
                return alignCenter ? result : boxEnd - viewEnd;
            }
            // In LTR, non-centered mode aligns the view start with the box start.
            return alignCenter ? result : boxStart - viewStart;
        }

        /**
         * Scroll speed in milliseconds per pixel.
         *
         * @param displayMetrics displayMetrics
         * @return speed
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Example: at 400 dpi this is 0.25 ms per pixel, so 1000 px take about 250 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }

    /**
     * RecyclerView uses this constructor signature when the layout manager is named in an XML
     * layout.
     */
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        smoothScroller = new CenterSmoothScroller(context);
    }
}
