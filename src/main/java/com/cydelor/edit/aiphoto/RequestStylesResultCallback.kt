/*
 * Bridges a successful style request into a suspended coroutine by resuming it with the received
 * list, unlike the error callback, which resumes with null.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.RefToVideoStyleItem
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RequestStylesResultCallback(
    private val continuation: CancellableContinuation<List<RefToVideoStyleItem>?>,
) : (List<RefToVideoStyleItem>) -> Unit {

    override fun invoke(styles: List<RefToVideoStyleItem>) {
        // Resumes only while the continuation is still active, so a late result after cancellation
        // or an earlier resume is ignored.
        if (continuation.isActive) {
            continuation.resume(styles)
        }
    }
}
