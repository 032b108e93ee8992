/*
 * Does nothing when invoked and fills a () -> Unit callback.
 */
package com.cydelor.edit.aiphoto

internal object AiToolVideoHugScreenPreview1_1 : Function0<Unit> {
    override fun invoke() { }
}
