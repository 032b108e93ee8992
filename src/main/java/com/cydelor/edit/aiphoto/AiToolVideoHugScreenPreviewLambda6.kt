/*
 * A singleton no-argument callback whose invoke returns at once and has no effect.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

object AiToolVideoHugScreenPreviewLambda6 : Lambda<Unit>(0),Function0<Unit> {
    override fun invoke() {

    }
}
