/*
 * Forwards each subscription flag unchanged to applySubscribed for the held activity.
 */
package com.cydelor.edit.aiphoto

internal class SubscriptionChangeHandler(private val act: AiToolVideoHugComposeAct) : (Boolean) -> Unit {
    override fun invoke(z: Boolean) {
        AiToolVideoHugComposeAct.applySubscribed(act, z)
    }
}
