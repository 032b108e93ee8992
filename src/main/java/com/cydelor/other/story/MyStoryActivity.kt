package com.cydelor.other.story

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.cydelor.base.BaseEditActivity
import resources.R

/**
 * "My story" ("/other/mystory", opened from home): the user's own works; nothing is kept in this
 * build, so it shows the empty state.
 */
class MyStoryActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.other_mystory_empty)
        })
    }

    override fun getRouterPath(): String = "/other/mystory"
}
