/*
 * Closes the activity. ComposeContentLambda passes it as onProgressFinish.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

/** 关闭页面 */
internal class FinishLambda(private val act: AiPhotoVideoHugComposeAct) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        act.finish()
    }
}
