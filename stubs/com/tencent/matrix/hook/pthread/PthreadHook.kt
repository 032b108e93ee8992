// Stand-in for Tencent Matrix's pthread hook (not served by any registry): keeps the settings it
// is given and installs nothing.
package com.tencent.matrix.hook.pthread

import com.tencent.matrix.hook.AbsHook

class PthreadHook private constructor() : AbsHook() {
    private val hookPatterns = mutableListOf<String>()
    private var config: a_2? = null

    /** Turns thread tracing on or off. */
    fun g(enabled: Boolean): PthreadHook = this

    /** Adds a library pattern whose thread creation is hooked. */
    fun f(pattern: String): PthreadHook = apply { hookPatterns.add(pattern) }

    /** Turns the thread-stack shrink option on or off. */
    fun j(enabled: Boolean): PthreadHook = this

    /** Turns the quick-unwind option on or off. */
    fun h(enabled: Boolean): PthreadHook = this

    /** Sets the thread-stack shrink config. */
    fun i(config: a_2): PthreadHook = apply { this.config = config }

    /** The thread-stack shrink config: on/off and the libraries it ignores. */
    class a_2 {
        private val ignored = mutableListOf<String>()
        fun b(enabled: Boolean): a_2 = this
        fun a(pattern: String): a_2 = apply { ignored.add(pattern) }
    }

    companion object {
        @JvmField
        val j = PthreadHook()
    }
}
