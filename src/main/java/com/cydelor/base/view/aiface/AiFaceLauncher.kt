package com.cydelor.base.view.aiface

import android.app.Activity
import com.cydelor.base.ArouterHelper
import com.cydelor.base.util.ActivityRouter

/** Goes back to the screen of the AI face task that runs in the background. */
object AiFaceLauncher {
    @JvmStatic
    fun launch(activity: Activity) {
        ActivityRouter.navigate(ArouterHelper.getInstance().build("/gallery/facecombinetask"), activity)
    }
}
