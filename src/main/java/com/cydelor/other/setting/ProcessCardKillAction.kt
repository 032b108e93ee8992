/*
 * Forwards each click straight to onKill, without an argument or a check.
 */
package com.cydelor.other.setting

internal class ProcessCardKillAction(
    private val onKill: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onKill()
    }
}
