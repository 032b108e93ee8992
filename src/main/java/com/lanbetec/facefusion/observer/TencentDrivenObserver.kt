package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.view.aiface.AiFaceClientManager

/** Tencent driven video templates (104): an image-to-video task of type AiPhoto (the template's pose sequence). */
class TencentDrivenObserver(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.image2VideoClient()
    override val taskType: Any? = P2Type.AiPhoto
}
