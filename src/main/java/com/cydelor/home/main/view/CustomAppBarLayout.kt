/*
 * AppBarLayout whose onInterceptTouchEvent logs and returns false every time. It therefore never
 * takes a gesture away from its children, and touches still reach them.
 */
package com.cydelor.home.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.appbar.AppBarLayout
import com.cydelor.common.utils.LogUtil

class CustomAppBarLayout(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {
    companion object {
        private const val TAG = "CustomAppBarLayout"
    }
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        LogUtil.log(TAG, "onInterceptTouchEvent")
        return false
    }
}
