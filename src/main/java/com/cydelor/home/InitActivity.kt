package com.cydelor.home

import android.content.Intent
import android.os.Bundle
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity

/**
 * Route /home/init: the entry that starts the app afresh (e.g. after its process was gone). It
 * clears the task, goes to the launcher route and finishes; the open ad is never shown over it.
 */
class InitActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishAnim(false)
        ArouterHelper.getInstance().build("/home/splash")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation(this)
        finish()
    }
}
