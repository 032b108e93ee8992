/*
 * Opens the detail screen for a tapped template, run directly or after an interstitial ad. run
 * clears tab data, stores the item as selectedTemplate, gives TemplateManager the tapped group's
 * list with the item index, and starts the detail route for result with code 100, which
 * onActivityResult handles; the pager height goes along as detail_height.
 */
package com.cydelor.home.main

import com.cydelor.base.ArouterHelper
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.ActivityRouter

internal class OpenDetailRunnable(
    private val activity: HomeActivity,
    private val item: TemplateItem,
    private val groupIndex: Int,
    private val itemIndex: Int,
): Runnable {

    override fun run() {
        activity.resetTabData()
        activity.selectedTemplate = item
        val groupInfo = activity.pagerAdapter!!.groups[groupIndex]
        TemplateManager.setResources(groupInfo.resourceList as ArrayList<TemplateItem>, itemIndex)
        val builder = ArouterHelper.getInstance().build("/home/detail")
        ActivityRouter.navigateForResultWithTransition(
            builder
                .withInt("detail_height", activity.bindingContainer.viewPager.height)
                .withString("key_mv_from", ""),
            activity,
            100
        )
    }

}
