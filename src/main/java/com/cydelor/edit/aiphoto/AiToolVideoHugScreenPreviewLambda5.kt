/*
 * A singleton String callback that ignores the given text and has no effect.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

object AiToolVideoHugScreenPreviewLambda5 : Lambda<Unit>(1),Function1<String,Unit> {
    override fun invoke(it: String) {
        
    }
}
