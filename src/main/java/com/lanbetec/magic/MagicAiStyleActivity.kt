package com.lanbetec.magic

import android.os.Bundle
import android.widget.TextView
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateItem

/**
 * Magic AI page ("/gallery/magicstyle"): names the template handed in as "key_mv_entry_info"; back
 * closes it.
 */
class MagicAiStyleActivity : BaseEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val template = intent.getParcelableExtra<TemplateItem>("key_mv_entry_info")
        setContentView(TextView(this).apply { text = template?.groupName.orEmpty() })
    }

    override fun getRoutePath(): String = "/gallery/magicstyle"
}
