/*
 * Applies locally loaded template groups to the home activity when invoked as a callback. It hides
 * loading, filters each group's resources in place and removes groups left empty. With no deep
 * link, it gives the list to the pager and picks a start tab. With a deep link, it reorders the
 * groups first. It always ends by applying the groups and finishing setup.
 */
package com.cydelor.home.main

import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.manager.TemplateManager

internal class LocalGroupsApplier(
    private val activity: HomeActivity,
    private val groups: MutableList<TemplateGroup>
) : () -> Unit {

    override fun invoke() {
        activity.setLoadingState(false)

        // Filter each group's resources and drop groups left empty
        run {
            // Walks from the end so removing the current group never shifts groups not yet
            // visited; with three groups, i runs 2, 1, 0.
            var i = groups.size - 1
            while (i >= 0) {
                val group = groups[i]
                // "Recent" is filtered with level 2, "LocalStore" is kept as is, and any other
                // named group is filtered with level 3 and gets ad items inserted; unnamed groups
                // are left unfiltered.
                group.groupName?.also { groupName ->
                    when (groupName) {
                        "Recent" -> group.resourceList = TemplateManager.filterResources(group.resourceList, 2)
                        "LocalStore" -> Unit
                        else -> group.resourceList = ArrayList(activity.insertAdItems(
                            TemplateManager.filterResources(group.resourceList, 3),
                            groupName
                        ))
                    }
                }
                if (group.resourceList.isNullOrEmpty()) {
                    groups.remove(group)
                }
                --i
            }
        }

        activity.refreshBannerState()

        // The start tab is chosen only when neither deep-link id is set.
        if (activity.deepLinkGroupId.isNullOrEmpty() && activity.deepLinkTemplateId.isNullOrEmpty()) {
            activity.pagerAdapter?.groups = groups
            if (groups.isNotEmpty()) {
                val firstGroup = groups[0]
                val isFirstLocalGroup = firstGroup.groupName.equals("LocalStore")
                val isFirstLocalHotGroup = firstGroup.groupName.equals("Recent")
                val secondGroup = groups.getOrNull(1)
                val isSecondLocalHotGroup = "Recent" == secondGroup?.groupName

                // The tab depends on whether the first group is "LocalStore" and whether "Recent"
                // is first or second.
                val index = activity.computeTabIndex(
                    isFirstLocalGroup,
                    isFirstLocalHotGroup || isSecondLocalHotGroup
                )
                activity.selectedTabIndex = index
                // Posted, so the page switch runs on a later pass of the main loop rather than
                // inside this call.
                activity.bindingContainer.viewPager.post {
                    activity.bindingContainer.viewPager?.setCurrentItem(index, false)
                }
            }
        } else {
            // A deep link gets the groups reordered before the pager sees them, and no tab index
            // is set here.
            activity.reorderTemplateData(groups)
            activity.pagerAdapter?.groups = groups
        }
        activity.applyTemplateGroups(groups)

        activity.runFinishSetupData(activity)
    }
}
