package com.cydelor.plutussdk.concurrence

import kotlinx.coroutines.Deferred

/**
 * Waits for the job's result; a failed or cancelled job gives null instead of throwing.
 */
suspend fun <T> awaitResult(job: Deferred<T>): T? {
    return try {
        job.await()
    } catch (e: Exception) {
        null
    }
}
