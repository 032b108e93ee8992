// Stand-in for Tencent Matrix's native hook manager (com.tencent.matrix.hook, not served by any
// registry): installs nothing, logs what it is asked to install.
package com.tencent.matrix.hook

import android.util.Log

/** A native hook the manager can install. */
abstract class AbsHook

class HookManager private constructor() {
    private val hooks = mutableListOf<AbsHook>()

    /** Queues [hook] for installing. */
    fun a(hook: AbsHook): HookManager = apply { hooks.add(hook) }

    /** Installs the queued hooks: the stand-in only logs them. */
    fun c() {
        Log.d("Matrix", "HookManager: ${hooks.size} hook(s) not installed (stand-in)")
    }

    class HookFailedException(message: String) : Exception(message)

    companion object {
        @JvmField
        val f = HookManager()
    }
}
