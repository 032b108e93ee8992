/*
 * Ignores its Boolean argument and serves as a (Boolean) -> Unit no-op.
 */
package com.cydelor.edit.aiphoto

internal object AiToolVideoHugScreenPreview1_14 : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) { }
}
