/*
 * Shows a toast-like, untouchable text popup near the bottom of an activity and hides it after a
 * clamped delay. Only one popup is tracked at a time. Each new message dismisses the previous one,
 * and each delayed dismissal first checks that its popup is still the current one.
 */
package ui.popup

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.cydelor.base.DimenRes
import com.cydelor.base.LayoutRes

import kotlin.math.roundToInt

object MessagePopup {
    private var popupWindow: PopupWindow? = null

    /**
     * Converts dp to whole pixels using the display density; for example, 80dp at density 2.0
     * gives 160px.
     */
    private fun dpToPx(activity: Activity, dp: Float): Int {
        val metrics = activity.resources.displayMetrics
        val pxFloat = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            metrics
        )
        return pxFloat.roundToInt()
    }


    @JvmStatic
    fun showMessageRes(activity: Activity, msgRes: Int, durationMs: Long) {
        val text = activity.getString(msgRes)
        showMessage(activity, text, durationMs)
    }


    @JvmStatic
    fun showMessage(activity: Activity, msg: String, duration: Long) {
        if (activity.isFinishing) {
            return
        }
        if (msg.isBlank()) {
            return
        }
        // Clamps the display time: 500 becomes 1500 ms and 20000 becomes 15000 ms.
        val durationMs = duration.coerceIn(1500L, 15000L)
        // Falls back to 156dp if the dimension resource cannot be read.
        val swipeTabHeight = runCatching {
            activity.resources.getDimensionPixelSize(DimenRes.messageBaseOffset)
        }.getOrElse {
            dpToPx(activity, 156f)
        }
        // The distance from the bottom edge is the base offset plus 80dp.
        val verticalOffset = swipeTabHeight + dpToPx(activity, 80f)

        // 只有窗口真正还在显示且当前 Activity 仍然有效时，才能在创建下一个窗口前关闭旧窗口。
        popupWindow?.let { window ->
            if (window.isShowing && !activity.isDestroyed) {
                window.dismiss()
            }
        }
        popupWindow = null

        val view = LayoutInflater.from(activity).inflate(LayoutRes.messagePopup, null)

        // The inflated layout's root must be a TextView, or this cast throws.
        val tv = view as TextView
        tv.text = msg

        // Allows wrapping over any number of lines, so long messages grow taller instead of being
        // cut off.
        tv.ellipsize = null
        tv.isSingleLine = false
        tv.setHorizontallyScrolling(false)
        tv.maxLines = Int.MAX_VALUE

        val screenWidth = activity.resources.displayMetrics.widthPixels
        // The width is the smaller of the screen width minus 48dp and 240dp. A 360dp screen gives
        // 240dp; a 280dp screen gives 232dp.
        val maxWidth = (screenWidth - dpToPx(activity, 48f)).coerceAtMost(dpToPx(activity, 240f))

        val popupWindow = PopupWindow(
            tv,
            maxWidth,                     // 手动设置宽度
            WindowManager.LayoutParams.WRAP_CONTENT, // 保持自动高度
            false
        )
        popupWindow.isOutsideTouchable = false
        // The popup receives no touches, so they reach the activity underneath.
        popupWindow.isTouchable = false
        popupWindow.elevation = dpToPx(activity, 8f).toFloat()

        val displayed = runCatching {
            popupWindow.showAtLocation(
                activity.window.decorView,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0,
                verticalOffset
            )
        }.onFailure {
            // A failed show is cleaned up and never stored, so no dismissal timer is posted.
            if (popupWindow.isShowing && !activity.isDestroyed) {
                popupWindow.dismiss()
            }
        }.isSuccess
        if (!displayed) {
            return
        }
        this.popupWindow = popupWindow

        // Posted to the main looper because the popup has to be dismissed on the UI thread.
        Handler(Looper.getMainLooper()).postDelayed(
            { dismissIfCurrent(popupWindow, activity) },
            durationMs
        )
    }

    private fun dismissIfCurrent(popup: PopupWindow, activity: Activity) {
        // A timer from an older popup finds a newer one stored here and does nothing, so it cannot
        // close a later message.
        if (popupWindow === popup) {
            if (popup.isShowing && !activity.isDestroyed) {
                popup.dismiss()
            }
            popupWindow = null
        }
    }
}
