// Stand-in for Tencent Matrix's WebView pre-alloc hook (not served by any registry): a plain hook.
package com.tencent.matrix.hook.memory

import com.tencent.matrix.hook.AbsHook

class WVPreAllocHook private constructor() : AbsHook() {
    companion object {
        @JvmField
        val b = WVPreAllocHook()
    }
}
