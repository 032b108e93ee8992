package com.cydelor.base.executors.threadpool.task

/**
 * A piece of work run off the main thread under a [tag] (so it can be cancelled by tag): [run]
 * on a worker, then [onSuccess] with its result on the main thread, unless cancelled before.
 */
abstract class BaseTask<T>(val tag: String) {
    @Volatile
    var isCancelled = false

    abstract fun run(): T

    open fun onSuccess(result: T) {}

    open fun onError(e: Throwable) {}
}
