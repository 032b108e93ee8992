/*
 * Applies template groups fetched from the server to the home activity. On invoke, it saves the
 * refresh time once the main thread goes idle, hides loading and fades the content and pager out
 * over 200 ms. Only when the pager fade ends does it filter and prune the groups, set pager data
 * and the start tab, apply the groups and finish setup. It then fades both views back in. When
 * showDelayed is set, it shows a tip toast one second later.
 */
package com.cydelor.home.main

import android.os.Looper
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.TemplateManager
import com.cydelor.common.utils.SpUtils
import com.cydelor.home.R
import com.cydelor.common.utils.ToastUtils as ToastUtil

internal class ServerGroupsApplier(
    private val activity: HomeActivity,
    private val groups: MutableList<TemplateGroup>,
    private val showDelayed: Boolean
) : () -> Unit {

    override fun invoke() {
        // Returning false removes the idle handler after its first run, so the time is stored once
        // per invoke.
        Looper.myQueue().addIdleHandler {
            SpUtils.putLong(activity, "SP_KEY_HOME_LIST", System.currentTimeMillis())
            false
        }

        // 数据刷新隐藏loading页
        activity.setLoadingState(false)
        activity.bindingContainer.contentView.animate()
            .alpha(0f)
            .setDuration(200L)
            .start()
        activity.bindingContainer.viewPager.animate()
            .alpha(0f)
            .setDuration(200L)
            .withEndAction {
                applyServerGroups(groups, activity, showDelayed)
            }
            .start()
    }

    private fun applyServerGroups(
        templateGroups: MutableList<TemplateGroup>,
        activity: HomeActivity,
        showDelayed: Boolean
    ) {
        // Iterates from the end so removals do not skip unvisited groups.
        for (i in templateGroups.indices.reversed()) {
            val templateGroup = templateGroups[i]

            // Same filtering as the local path: level 2 for "Recent", none for "LocalStore", level
            // 3 plus ads for other names.
            templateGroup.groupName?.also { groupName ->
                when (groupName) {
                    "Recent" -> templateGroup.resourceList = TemplateManager.filterResources(
                        templateGroup.resourceList, 2
                    )
                    "LocalStore" -> Unit
                    else -> templateGroup.resourceList = ArrayList(activity.insertAdItems(
                        TemplateManager.filterResources(templateGroup.resourceList, 3),
                        groupName
                    ))
                }
            }
            if (templateGroup.resourceList.isNullOrEmpty()) {
                templateGroups.remove(templateGroup)
            }

            // Groups of type 121 are not shown
            if (templateGroup.groupType == 121) {
                templateGroups.remove(templateGroup)
            }
        }

        activity.refreshBannerState()
        // Tab selection happens only without a deep link; otherwise the groups are reordered
        // first.
        if (activity.deepLinkGroupId.isNullOrEmpty() && activity.deepLinkTemplateId.isNullOrEmpty()) {
            activity.pagerAdapter?.groups = templateGroups
            if (templateGroups.isNotEmpty()) {
                val firstGroup = templateGroups[0]
                val isFirstLocalGroup = firstGroup.groupName.equals("LocalStore")
                val isFirstLocalHotGroup = firstGroup.groupName.equals("Recent")
                val secondGroup = templateGroups.getOrNull(1)
                val isSecondLocalHotGroup = "Recent" == secondGroup?.groupName

                val index = activity.computeTabIndex(
                    isFirstLocalGroup,
                    isFirstLocalHotGroup || isSecondLocalHotGroup
                )
                activity.selectedTabIndex = index
                // Set directly, not posted, because the pager is still hidden and the data was
                // just assigned.
                activity.bindingContainer.viewPager.currentItem = index
            }
        } else {
            activity.reorderTemplateData(templateGroups)
            activity.pagerAdapter?.groups = templateGroups
        }
        activity.applyTemplateGroups(templateGroups)

        activity.runFinishSetupData(activity)

        // Fades both views back in after the new data is in place, mirroring the 200 ms fade-out.
        activity.bindingContainer.contentView.animate()
            .alpha(1f)
            .setDuration(200L)
            .start()
        activity.bindingContainer.viewPager.animate()
            .alpha(1f)
            .setDuration(200L)
            .start()

        // The toast is skipped when the activity's handler is null.
        if (showDelayed) {
            activity.mHandler?.postDelayed({
                showDelayedMessage(activity)
            }, 1000L)
        }
    }

    private fun showDelayedMessage(activity: HomeActivity) {
        ToastUtil.show(activity, activity.resources.getString(R.string.home_toast_tip))
    }
}
