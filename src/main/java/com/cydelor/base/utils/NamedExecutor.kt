package com.cydelor.base.utils

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs tasks one at a time, in order, on a background thread named after [name] (e.g.
 * "ActivityHandler-1"), so the work shows up under that name in traces.
 */
class NamedExecutor(private val name: String) : Executor {

    private val count = AtomicInteger()

    private val delegate: ExecutorService = Executors.newSingleThreadExecutor(ThreadFactory { r ->
        Thread(r, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
    })

    override fun execute(command: Runnable) {
        delegate.execute(command)
    }

    fun shutdown() {
        delegate.shutdown()
    }
}
