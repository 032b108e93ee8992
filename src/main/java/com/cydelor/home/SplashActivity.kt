package com.cydelor.home

import android.os.Bundle
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity

/**
 * The launcher (route /home/splash): hands on to the splash loading screen and finishes, so Back
 * from there leaves the app.
 */
class SplashActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishAnim(false)
        ArouterHelper.getInstance().build("/home/splashloading").navigation(this)
        finish()
    }
}
