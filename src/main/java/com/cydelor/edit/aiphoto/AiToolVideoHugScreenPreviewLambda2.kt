/*
 * A singleton Int callback that ignores its argument and has no effect.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

object AiToolVideoHugScreenPreviewLambda2 : Lambda<Unit>(1),Function1<Int,Unit> {
    override fun invoke(p1: Int) {

    }
}
