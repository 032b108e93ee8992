/*
 * Builds the style list from the in-memory template groups. When those are empty, it first shows
 * an empty list and then fills it from the cached groups once they arrive. A tap records the row
 * in selectedIndex. Continue logs the picked group, if any, and routes to the first guide page
 * with open_from set to splash.
 */
package com.cydelor.home.guide

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.constance.Const
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.manager.TemplateSourceManager
import com.cydelor.base.util.ActivityRouter
import com.cydelor.base.utils.PressEffectUtil
import com.cydelor.common.utils.LogUtil
import com.cydelor.home.R

/**
 * The style guide (/home/splashguidestyle), opened once by [GuideExtension.openGuideStyle]: it
 * lists the template styles (the template groups, by their localized names) for the user to pick
 * one, and Continue leads into the guide pages, closing this page.
 */
class GuideStyleActivity : BaseEditActivity() {

    private val styles = mutableListOf<StyleBean>()
    /**
     * -1 until a row is tapped; Continue still proceeds with no pick.
     */
    private var selectedIndex = -1
    private var interceptSubscribe = false
    private lateinit var listView: ListView
    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_style)
        // Read from the launching intent, false when absent; here it is only logged.
        interceptSubscribe = intent.getBooleanExtra(Const.STYLE_INTERCEPT_SUBSCRIBE, false)
        LogUtil.log(TAG, "style_intercept_subscribe=$interceptSubscribe")

        listView = findViewById(R.id.lv_guide_style)
        emptyView = findViewById(R.id.tv_guide_style_empty)
        // Keeps at most one row marked as chosen.
        listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        listView.setOnItemClickListener { _, _, position, _ -> selectedIndex = position }

        val next = findViewById<View>(R.id.tv_guide_style_continue)
        PressEffectUtil.applyPressEffect(next, 1f)
        next.setOnClickListener { openGuidePages() }

        val groups = TemplateManager.getTemplateGroups()
        if (groups.isNotEmpty()) {
            showStyles(groups)
        } else {
            // The empty view shows while the cache loads; the callback is dropped once the
            // activity is destroyed.
            showStyles(emptyList())
            TemplateSourceManager.getInstance().getCachedGroupBeanList(this, { cached ->
                if (!isActivityDestroyed()) showStyles(cached)
            }, null)
        }
    }

    private fun showStyles(groups: List<TemplateGroup>) {
        // Rebuilds from scratch, and each StyleBean gets its group's index in this list.
        styles.clear()
        groups.forEachIndexed { index, group ->
            styles.add(StyleBean(index, CountryCodeManager.parseLocalizedJson(group.showName), group.groupName))
        }
        // A new adapter is set each time, over the localized names only.
        listView.adapter = ArrayAdapter(this, R.layout.item_guide_choice, R.id.tv_guide_choice, styles.map { it.name() })
        emptyView.visibility = if (styles.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openGuidePages() {
        // A picked index out of range, including -1, logs nothing.
        styles.getOrNull(selectedIndex)?.let { LogUtil.log(TAG, "style picked: ${it.groupName}") }
        val postcard = ArouterHelper.getInstance().build("/home/splashguide1")
            .withString("open_from", "splash")
        ActivityRouter.navigateWithOptions(postcard, this, true)
    }

    override fun getPageName(): String = "/home/splashguidestyle"

    private companion object {
        const val TAG = "GuideStyleActivity"
    }
}
