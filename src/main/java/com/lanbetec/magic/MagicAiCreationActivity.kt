/*
 * The page is built in code: one wrap-content button, labelled with the crop style title, is
 * centred in a FrameLayout.
 */
package com.lanbetec.magic

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import gallery.R

/**
 * Magic AI page ("/gallery/magiccreation"): its button opens the style list ("/gallery/magicstyle");
 * back closes it.
 */
class MagicAiCreationActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(Button(context).apply {
                setText(R.string.crop_style_title)
                // This page is not finished after navigating, so back from the style list returns
                // here. No gender extra is sent, so the style list falls back to 0.
                setOnClickListener { ArouterHelper.getInstance().build("/gallery/magicstyle").navigation(this@MagicAiCreationActivity) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
    }

    override fun getRoutePath(): String = "/gallery/magiccreation"
}
