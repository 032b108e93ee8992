package com.cydelor.base.manager

import android.content.Context
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem

/**
 * In-memory state of the template lists: the groups and flat item list built by
 * TemplateSourceManager, the collected, disliked and recent resource ids, and the list and
 * position handed to the detail screen.
 */
object TemplateManager {

    private val templateGroups: MutableList<TemplateGroup> = ArrayList()
    private val templateItems: MutableList<TemplateItem> = ArrayList()
    private val collectItems: MutableList<TemplateItem> = ArrayList()

    /** Insertion-ordered, so the last collected id comes last. */
    private val collectResIds: MutableSet<Int> = LinkedHashSet()
    private val dislikeResIds: MutableSet<Int> = LinkedHashSet()
    private val recentResIds: MutableSet<Int> = LinkedHashSet()

    /** The list the detail screen pages through, and the position it opens at. */
    private var templateList: ArrayList<TemplateItem>? = null
    private var position: Int = 0

    /** Set when the collected list changed, so the home screen rebuilds its LocalStore tab. */
    @Volatile
    private var localChanged = false

    fun templateGroups(): MutableList<TemplateGroup> = templateGroups
    fun getTemplateGroups(): MutableList<TemplateGroup> = templateGroups
    fun templateItems(): MutableList<TemplateItem> = templateItems
    fun collectItems(): MutableList<TemplateItem> = collectItems
    fun collectResIds(): MutableSet<Int> = collectResIds
    fun dislikeResIds(): MutableSet<Int> = dislikeResIds
    fun recentResIds(): MutableSet<Int> = recentResIds
    fun getRecentResIds(): Set<Int> = recentResIds

    fun getDislikedTemplateIds(): ArrayList<Int> = ArrayList(dislikeResIds)

    /** Marks [resId] disliked; the lists drop it the next time they are filtered. */
    fun dislikeTemplate(context: Context, resId: Int) {
        dislikeResIds.add(resId)
    }

    fun setTemplateList(list: ArrayList<TemplateItem>?, position: Int = 0) {
        templateList = list
        this.position = position
    }

    fun setResources(list: ArrayList<TemplateItem>?, position: Int) = setTemplateList(list, position)

    fun setSelectTemplateGroupListNoPrePage(list: ArrayList<TemplateItem>?, position: Int) =
        setTemplateList(list, position)

    fun getTemplateList(): ArrayList<TemplateItem>? = templateList

    fun getPosition(): Int = position

    /** Drops the detail screen's list. */
    fun clear() {
        templateList = null
        position = 0
    }

    fun isLocalChanged(): Boolean = localChanged

    fun setLocalChanged(changed: Boolean) {
        localChanged = changed
    }

    /** The templates carrying the "new" badge, each resource once, in list order. */
    fun getNewTemplates(): ArrayList<TemplateItem> {
        val ids = HashSet<Int>()
        return ArrayList(templateItems.filter { it.newTag == 1 && ids.add(it.resId) })
    }

    /** With no network, the dialog is shown only when no template list is loaded to show. */
    fun shouldShowNetworkDialog(): Boolean = templateGroups.isEmpty()

    /**
     * A copy of [list] without disliked templates. [type] is the list kind (2 the Recent list,
     * 3 a server group).
     */
    fun filterResources(list: List<TemplateItem>?, type: Int): ArrayList<TemplateItem> =
        filterResourceList(list, type, false)

    /** As [filterResources]; with [distinct] each resource id is kept once (the first). */
    fun filterResourceList(list: List<TemplateItem>?, type: Int, distinct: Boolean): ArrayList<TemplateItem> {
        val result = ArrayList<TemplateItem>()
        if (list == null) return result
        val seen = HashSet<Int>()
        for (item in list) {
            if (dislikeResIds.contains(item.resId)) continue
            if (distinct && !seen.add(item.resId)) continue
            result.add(item)
        }
        return result
    }

    /** A copy of [list] without the templates whose priceType is [priceType] (the SVIP ones). */
    fun removeTabSvipBean(list: List<TemplateItem>?, priceType: Int): ArrayList<TemplateItem>? {
        if (list == null) return null
        return ArrayList(list.filter { it.priceType != priceType })
    }
}
