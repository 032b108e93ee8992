/*
 * This presenter chooses only the live portrait client; task creation, reattachment and cleanup
 * all come from AiClientTaskPresenter.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.base.view.aiface.AiFaceClientManager

/** Live portrait templates (111): a live portrait video task. */
class ObserverSeven(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.livePortraitClient()
}
