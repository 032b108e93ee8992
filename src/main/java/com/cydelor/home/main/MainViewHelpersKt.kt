/*
 * View helpers shared by the main screen. The two guide buttons switch their icon and label colour
 * between completed and normal states. A Fragment check reports whether its host Activity is
 * unusable. A back-to-top ImageView slides in and out horizontally. createToTopListener ties these
 * together: it returns a RecyclerView scroll listener and a reset action that share one mutable
 * scroll counter.
 */
package com.cydelor.home.main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.util.isActivityDestroyed
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.home.AnimConstants
import com.cydelor.home.GuideIds
import com.cydelor.home.GuideImageRes
import com.cydelor.home.R
import kotlin.jvm.internal.Ref

// ---------- 按钮状态更新 ----------

fun bindPrimaryButton(layout: FrameLayout, completed: Boolean) {
    updatePrimaryButton(layout, completed)
}

fun bindSecondaryButton(layout: FrameLayout, completed: Boolean) {
    updateSecondaryButton(layout, completed)
}

/**
 * Looks up the icon and label by fixed ids inside layout, so the layout must contain both views;
 * the label text is set again on every call.
 */
private fun updatePrimaryButton(layout: FrameLayout, completed: Boolean) {
    layout.findViewById<ImageView>(GuideIds.icon).setImageResource(
        if (completed) GuideImageRes.primaryCompleted else GuideImageRes.primaryNormal
    )
    layout.findViewById<TextView>(GuideIds.label).apply {
        text = resources.getString(R.string.primaryText)
        updateTextColor(this, completed)
    }
}

private fun updateSecondaryButton(layout: FrameLayout, completed: Boolean) {
    layout.findViewById<ImageView>(GuideIds.icon).setImageResource(
        if (completed) GuideImageRes.secondaryCompleted else GuideImageRes.secondaryNormal
    )
    layout.findViewById<TextView>(GuideIds.label).apply {
        text = resources.getString(R.string.secondaryText)
        updateTextColor(this, completed)
    }
}

/**
 * Applies a colour state list, so any state-dependent colours defined in the resource take effect.
 */
private fun updateTextColor(textView: TextView, completed: Boolean) {
    val colorRes = if (completed) AnimConstants.completedTextColor else AnimConstants.normalTextColor
    textView.setTextColor(
        ContextCompat.getColorStateList(textView.context, colorRes)
    )
}

/**
 * 宿主 context 为空、不是 Activity 或 Activity 已销毁时返回 true。
 */
fun Fragment.isHostDestroyed(): Boolean {
    val activity = context
    return activity == null || activity !is Activity || activity.isActivityDestroyed()
}

// ---------- 返回顶部按钮动画 ----------

fun showWithSlide(toTop: ImageView) {
    // Starts 300 px toward the trailing edge (right in LTR, left in RTL) and slides back to rest
    // over 400 ms; alpha is restored because hideWithSlide leaves it at 0.
    toTop.translationX = if (ScreenUtils.isRtl(toTop.context)) -300f else 300f
    toTop.visibility = View.VISIBLE
    toTop.alpha = 1f
    toTop.animate()
        .translationX(0f)
        .setDuration(400)
        .start()
    toTop.isEnabled = true
}

fun hideWithSlide(toTop: ImageView) {
    // Disabled before the animation starts, so the button ignores taps while it slides out.
    toTop.isEnabled = false
    toTop.animate()
        .translationX(if (ScreenUtils.isRtl(toTop.context)) -300f else 300f)
        .setDuration(400)
        .withEndAction {
            // The view becomes invisible only after the slide finishes, so the slide itself stays
            // visible; a later showWithSlide resets both fields.
            toTop.visibility = View.INVISIBLE
            toTop.alpha = 0f
        }
        .start()
}

/**
 * 构建返回顶部按钮的 [ReusableHolder]：
 * - [ReusableHolder.getHolder] 提供根据滚动距离显示 / 隐藏 [toTop] 的滚动监听；
 * - [ReusableHolder.reset] 隐藏 [toTop] 并把滚动距离恢复为 [scrollY]。
 */
fun createToTopListener(
    activity: BaseEditActivity,
    toTop: ImageView,
    scrollY: Int = 0
): ReusableHolder {
    val TAG_TO_TOP = "TO_TOP"
    LogUtil.log(TAG_TO_TOP, "To top heightPixels:${activity.resources.displayMetrics.heightPixels}")
    // Shared counter: the reset closure and every listener built by holder read and write this
    // same object.
    val tempScrollY = Ref.IntRef()
    tempScrollY.element = scrollY
    return object : ReusableHolder {

        override fun reset() {
            hideWithSlide(toTop)
            // Puts the counter back to the start value, so later scrolls are measured from that
            // offset again.
            tempScrollY.element = scrollY
        }

        /**
         * Each read builds a new ToTopScrollListener, but all of them add into the same
         * tempScrollY.
         */
        override val holder: RecyclerView.OnScrollListener get() {
            return ToTopScrollListener(activity, tempScrollY, toTop, TAG_TO_TOP)
        }
    }
}
