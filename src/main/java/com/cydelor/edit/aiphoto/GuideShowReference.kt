/*
 * Exposes showHelpDialog as a no-argument callback. invoke casts the bound receiver to the
 * activity, so any other receiver type fails with ClassCastException.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.FunctionReferenceImpl

/** 启动时显示帮助弹窗的函数引用 */
internal class GuideShowReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    AiPhotoVideoHugComposeAct::class.java,
    "showHelpDialog",
    "showHelpDialog()V",
    0,
), () -> Unit {
    override fun invoke() {
        (receiver as AiPhotoVideoHugComposeAct).showHelpDialog()
    }
}
