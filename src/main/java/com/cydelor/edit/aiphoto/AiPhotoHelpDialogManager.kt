/*
 * Shows a help bottom sheet as a ComposeView overlay added to the activity's content root. The
 * visibility, example type and description are held in Compose state, which the overlay's content
 * reads. show() removes any earlier overlay, sets the state, then attaches a new view. dismiss()
 * sets visibility to false first and detaches the view 300 ms later, and only if no newer overlay
 * has replaced it.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.adapter.ExampleType

/**
 * 帮助弹窗管理器（在 Activity 内部使用）
 */
class AiPhotoHelpDialogManager(private val activity: Activity) {
    /**
     * Each property delegates to its Compose state, so reads inside setContent recompose the sheet
     * when the value changes.
     */
    private val visibleState = mutableStateOf(false)
    private var isVisible by visibleState
    
    private val typeState = mutableStateOf(ExampleType.SOLO)
    private var type by typeState
    
    private val descState = mutableStateOf("")
    private var description by descState

    private var composeView: ComposeView? = null

    /**
     * 展示帮助弹窗（使用 ComposeView）
     */
    fun show(type: ExampleType, desc: String) {
        // 先移除已存在的浮层
        removeComposeOverlay()
        
        this.type = type
        description = desc
        // Set after removeComposeOverlay, because that call resets isVisible to false.
        isVisible = true
        
        setupComposeOverlay()
    }
    
    fun dismiss() {
        isVisible = false
        // 延迟 300ms 后移除浮层
        composeView?.let { view ->
            view.postDelayed({
                // The identity check stops a stale callback from removing an overlay that show()
                // created during the 300 ms delay.
                if (composeView === view) removeComposeOverlay()
            }, 300)
        }
    }
    
    private fun setupComposeOverlay() {
        // When the activity is finishing or destroyed, composeView stays null, so a later dismiss
        // schedules nothing.
        if (activity.isFinishing || activity.isDestroyed) return
        
        val view = ComposeView(activity).apply {
            setContent {
                AiPhotoHelpBottomSheet(
                    isVisible = isVisible,
                    type = type,
                    description = description,
                    onClose = ::dismiss
                )
            }
        }
        composeView = view
        
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        // The overlay is added as the last child of the content root, so it draws above the
        // existing content.
        rootView.addView(view)
    }
    
    private fun removeComposeOverlay() {
        composeView?.let { view ->
            try {
                val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
                // A view attached elsewhere is only logged and left in place.
                if (view.parent == rootView) {
                    rootView.removeView(view)
                } else {
                    LogUtil.warn("removeComposeOverlay", "removeComposeOverlay view.parent != rootView")
                }
            } catch (e: Exception) {
                LogUtil.warn("removeComposeOverlay", "removeComposeOverlay error")
            }
        }
        // The reference and the visibility are cleared even when removal failed or was skipped.
        composeView = null
        isVisible = false
    }
}

fun createHelpDialogManager(activity: Activity) = AiPhotoHelpDialogManager(activity)
