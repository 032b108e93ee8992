/*
 * Marks every request as P2Type.AiVideoUnify, then lets the inherited Image2VideoTask logic handle
 * the rest.
 */
package com.cydelor.ai.reftovideo

import android.content.Context
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.image2video.Image2VideoTask
import com.cydelor.ai.image2video.P2Type

internal class AiVideoUnifyTask(context: Context) : Image2VideoTask(context) {
    override fun applyTaskType(aiFaceRequestParam: AiFaceRequestParam) {
        // Set before super runs, so the parent's applyTaskType receives the param already tagged.
        aiFaceRequestParam.setP2Type(P2Type.AiVideoUnify)
        super.applyTaskType(aiFaceRequestParam)
    }
}
