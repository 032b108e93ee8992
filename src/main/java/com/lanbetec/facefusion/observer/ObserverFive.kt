package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.base.view.aiface.AiFaceClientManager

/** Face fusion templates (103, 105): a face fusion task on the face-fusion service. */
class ObserverFive(context: Context, intent: Intent) : AiClientTaskPresenter(context, intent) {
    override fun client(): BaseAiClient = AiFaceClientManager.tencentPhotoFaceSwapClient()
}
