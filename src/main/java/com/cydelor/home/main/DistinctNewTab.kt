/*
 * Decides which home tabs count as new, stores the flags and then runs callback. Saved flags are
 * read on the IO dispatcher first. A second awaited IO step matches each groupList entry to
 * allGroups by normalized show name, appends one flag per group to newTagFlags in groupList order,
 * and calls saveNewTab.
 */
package com.cydelor.home.main

import com.cydelor.common.utils.PathNameUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.distinctNewTab(activity: HomeActivity, callback: () -> Unit) {
    val oldTags = async(Dispatchers.IO) {
        getBooleanFlagsFromLocal(activity)
    }.await()

    async(Dispatchers.IO) {
        // A tab is new when no old tab has its name or it holds templates the old one lacks;
        // otherwise the stored flag of the matching old tab is kept.
        activity.groupList.forEachIndexed { index, group ->
            var bNewTabFlag = true
            val tag = PathNameUtils.normalizeName(group.showName)
            // A show name that normalizes to null skips the search, so that group stays marked
            // new.
            if (tag != null) {
                run matchGroup@{
                    activity.allGroups.forEachIndexed { idx, grp ->
                        val grpTag = PathNameUtils.normalizeName(grp.showName)
                        if (grpTag != null && tag == grpTag) {
                            // A null list on the current group gives false and falls back to the
                            // stored flag; a null list on the old group counts every current item
                            // as missing.
                            bNewTabFlag = group.resourceList?.any {
                                grp.resourceList?.any { res ->
                                    it.fileName == res.fileName
                                }?.not() ?: true
                            } ?: false
                            // Saved flags are indexed by the old group's position in allGroups;
                            // past the end of the saved list the flag stays false.
                            if (bNewTabFlag.not() && idx < oldTags.size) {
                                bNewTabFlag = oldTags[idx]
                            }
                            return@matchGroup
                        }
                    }
                }
            }
            activity.newTagFlags.add(bNewTabFlag)
        }
        activity.saveNewTab()
    }.await()

    callback()
}
