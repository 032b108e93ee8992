package com.cydelor.home.main.fullscreen

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.home.R

/**
 * The full-screen reminder shown over the lock screen: a title, a line of text and Open, which
 * goes to the home page (no open ad over it) and closes the reminder.
 */
class NotifyActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        setContentView(R.layout.activity_notify)
        FullScreenNotificationManager.cancel(this)
        findViewById<Button>(R.id.btn_notify_open).setOnClickListener {
            ArouterHelper.getInstance().build("/home/main")
                .withString("event_home_service_call", "full_screen_notify")
                .navigation(this)
            finish()
        }
    }
}
