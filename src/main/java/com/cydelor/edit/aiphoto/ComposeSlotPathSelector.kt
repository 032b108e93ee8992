/*
 * A two-argument callback that passes the slot index and path string straight to
 * act.setSlotImageOf, in that order.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

class ComposeSlotPathSelector(
    private val act: AiToolVideoHugComposeAct
) : Lambda<Unit>(2), Function2<Int, String, Unit> {


    override fun invoke(p1: Int, p2: String) {
        act.setSlotImageOf(p1, p2)
    }
}
