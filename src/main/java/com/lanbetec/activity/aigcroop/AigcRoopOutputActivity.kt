package com.lanbetec.activity.aigcroop

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cydelor.base.BaseEditActivity

/**
 * AIGC face result ("/gallery/aigcroopresult"): shows the result file handed in as
 * "fusion_resource_path"; back closes it.
 */
class AigcRoopOutputActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        setContentView(image)
        Glide.with(this).load(intent.getStringExtra("fusion_resource_path")).into(image)
    }

    override fun getRoutePath(): String = "/gallery/aigcroopresult"
}
