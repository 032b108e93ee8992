/*
 * Bridges a failed style request into a suspended coroutine by resuming it with null, and the
 * error text is discarded.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.RefToVideoStyleItem
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RequestStylesErrorCallback(
    private val continuation: CancellableContinuation<List<RefToVideoStyleItem>?>,
) : (String) -> Unit {

    override fun invoke(error: String) {
        // Skips resuming a continuation that is cancelled or completed, because resuming one twice
        // would throw.
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }
}
