package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.base.view.aiface.AiFaceClientManager

/** AIGC photo templates (110), AI photographs (1800) and the AI tools: an AIGC style task; the tool's or editor's parameters ("tool_params" / "aigc_params", JSON objects) go with the create request. */
class FaceFusionIntentObserver(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.aigcClient()

    override fun styleParams(): HashMap<String, String>? = intentJsonParams()
}
