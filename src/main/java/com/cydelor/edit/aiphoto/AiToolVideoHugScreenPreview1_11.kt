/*
 * Ignores its Int argument and serves as an (Int) -> Unit no-op.
 */
package com.cydelor.edit.aiphoto

internal object AiToolVideoHugScreenPreview1_11 : Function1<Int, Unit> {
    override fun invoke(p1: Int) { }
}
