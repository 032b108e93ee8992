/*
 * Builds the promotion page in code: a title, and a button that opens the subscription route with
 * its source set to "promotion_" plus this page's own open_from extra, then closes this page.
 */
package com.cydelor.home.promotion

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.util.ActivityRouter
import com.cydelor.home.R
import listener.AudioPickListener

/**
 * The sales promotion page ("/home/promotion"): the offer and a button that opens the
 * subscription page with the promotion as its source; back closes it.
 */
class BeatSalesPromotionActivity : BaseEditActivity(), AudioPickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an open_from extra the source falls back to "promotion", so the subscribe page
        // receives "promotion_promotion".
        val from = intent.getStringExtra("open_from") ?: "promotion"
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { setText(R.string.promotion_title); textSize = 22f })
            addView(Button(context).apply {
                setText(R.string.promotion_get)
                setOnClickListener { openSubscribe(from) }
            })
        })
    }

    private fun openSubscribe(from: String) {
        val postcard = ArouterHelper.getInstance().build("/other/subscribe")
            .withString("open_from", "promotion_$from")
        ActivityRouter.navigate(postcard, this)
        // Finishing right after navigating means back from the subscription page does not return
        // here.
        finish()
    }

    override fun getRouterPath(): String = "/home/promotion"
}
