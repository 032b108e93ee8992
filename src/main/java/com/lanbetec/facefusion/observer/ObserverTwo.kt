package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.view.aiface.AiFaceClientManager

/** LTX AI video templates (112): an image-to-video task of type AiVideoLtx. */
class ObserverTwo(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.image2VideoClient()
    override val taskType: Any? = P2Type.AiVideoLtx
}
