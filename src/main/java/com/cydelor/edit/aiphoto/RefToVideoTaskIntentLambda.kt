/*
 * Puts refToVideoTaskItem into a navigation intent under intent_key_ref_to_video_task_item.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.RefToVideoTaskItem

import navigation.NavigationIntentBuilder

import kotlin.jvm.internal.Lambda

/** 向跳转参数写入 refToVideoTaskItem */
internal class RefToVideoTaskIntentLambda : Lambda<Unit>(1), (NavigationIntentBuilder) -> Unit {
    /**
     * Assign this before the builder runs invoke. A null value is passed to withObject as it is.
     */
    var refToVideoTaskItem: RefToVideoTaskItem? = null

    override fun invoke(builder: NavigationIntentBuilder) {
        builder.withObject("intent_key_ref_to_video_task_item", refToVideoTaskItem)
    }
}
