package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.view.aiface.AiFaceClientManager

/** GX AI video templates (1414) and custom AI videos: an image-to-video task of type GXAiVideo; the editor's parameters ("aigc_params") go with the create request. */
class ObserverSix(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.image2VideoClient()
    override val taskType: Any? = P2Type.GXAiVideo

    override fun styleParams(): HashMap<String, String>? = intentJsonParams()
}
