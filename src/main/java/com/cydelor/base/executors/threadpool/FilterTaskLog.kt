/*
 * Runs tasks on two pool threads and posts each outcome to the main thread, keeping the task in a
 * shared running list until its outcome is handled or its tag is cancelled; that list is only
 * touched under its own lock.
 */
package com.cydelor.base.executors.threadpool

import android.os.Handler
import android.os.Looper
import com.cydelor.base.executors.threadpool.task.BaseTask
import com.cydelor.common.utils.LogUtil
import java.util.concurrent.Executors

/** Runs [BaseTask]s on a small worker pool and cancels them by tag. */
object FilterTaskLog {
    private const val TAG = "FilterTaskLog"
    private val executor = Executors.newFixedThreadPool(2)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val running = mutableListOf<BaseTask<*>>()

    @JvmStatic
    fun <T> execute(task: BaseTask<T>) {
        synchronized(running) { running.add(task) }
        executor.execute {
            try {
                val result = task.run()
                mainHandler.post {
                    synchronized(running) { running.remove(task) }
                    // A task cancelled while it ran has its result dropped here; run itself is not
                    // interrupted.
                    if (!task.isCancelled) task.onSuccess(result)
                }
            } catch (e: Throwable) {
                mainHandler.post {
                    synchronized(running) { running.remove(task) }
                    if (!task.isCancelled) task.onError(e)
                }
            }
        }
    }

    /** Cancels every queued or running task with [tag]; their results are dropped. */
    @JvmStatic
    fun cancel(tag: String) {
        synchronized(running) {
            // filter builds a copy first, so removing from running does not disturb the iteration;
            // setting isCancelled is what silences the callbacks, while the work still runs to its
            // end.
            running.filter { it.tag == tag }.forEach {
                it.isCancelled = true
                running.remove(it)
            }
        }
    }

    @JvmStatic
    fun cancelTask(tag: String) = cancel(tag)

    @JvmStatic
    fun log(message: String) {
        LogUtil.info(TAG, message)
    }
}
