/*
 * This presenter chooses only the emo video client; task creation, reattachment and cleanup all
 * come from AiClientTaskPresenter.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.base.view.aiface.AiFaceClientManager

/** Face-driven video templates (106): a face-driven (emo) video task. */
class ObserverThree(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.emoVideoClient()
}
