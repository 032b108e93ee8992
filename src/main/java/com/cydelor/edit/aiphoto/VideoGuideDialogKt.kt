package com.cydelor.edit.aiphoto

import android.app.Activity

/**
 * 创建 AI Tool Guide 对话框的扩展方法
 * @param webpResId webp资源ID
 * @param holderResId holder资源ID
 */
fun Activity.createVideoGuideDialog(webpResId: Int, holderResId: Int): AiToolGuideDialog {
    // The dialog begins loading its webp in the constructor, before show() is called.
    return AiToolGuideDialog(this, webpResId, holderResId)
}

/** The AI tools' guide video dialog, under the name the hosts use. */
typealias AiToolGuideVideoDialog = AiToolGuideDialog

fun createAiToolGuideVideoDialog(activity: Activity, webpResId: Int, holderResId: Int) = activity.createVideoGuideDialog(webpResId, holderResId)
