/*
 * Zero-argument factory that builds a RacialGuideDialog for activity and registers it as a
 * lifecycle observer; activity must be set before invoke.
 */
package com.lanbetec.opt

import com.lanbetec.RacialGuideDialog
import com.cydelor.base.BaseEditActivity
import kotlin.jvm.internal.Lambda

class GalleryCombineAigcRacialGuideDialog2 : Lambda<RacialGuideDialog>(0), () -> RacialGuideDialog {
    lateinit var activity: BaseEditActivity

    override fun invoke(): RacialGuideDialog {
        return RacialGuideDialog(activity).also {
            activity.lifecycle.addObserver(it)
        }
    }
}
