/*
 * Body for a Compose DisposableEffect that does no setup work when the effect starts. It only
 * returns a new DisposeHandle, so callback receives index only when Compose disposes that effect.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import kotlin.jvm.internal.Lambda

class AiVideoAddImageWidgetViewEffect( val callback: (i:Int)->Unit,
                                       private val index: Int) : Lambda<DisposableEffectResult>(1),
    Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        return DisposeHandle(callback,index);
    }
}
