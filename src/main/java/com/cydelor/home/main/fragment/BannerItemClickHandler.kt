/*
 * Handles a banner click. It always tracks the click, then either opens the secondary page of a
 * matching template group or opens the clicked item within the banner group.
 */
package com.cydelor.home.main.fragment

import com.cydelor.base.bean.TemplateItem

internal class BannerItemClickHandler(
    private val fragment: AiPhotoTemplatesFragment
) : (TemplateItem?) -> Unit {
    override fun invoke(bannerItem: TemplateItem?) {
        fragment.trackBannerClickOf(bannerItem)
        val bannerGroup = fragment.getBannerGroup() ?: return
        // For scene 2, the code looks up the group whose id matches the banner's groupId. A null
        // or unmatched id ends without navigation, as does a missing banner group above.
        if (bannerItem?.extraObject?.templateScene == 2) {
            val groupId = bannerItem.extraObject?.groupId
            val targetGroup = fragment.getCurrentTemplateGroupsOf().firstOrNull {
                groupId != null && it.id == groupId
            } ?: return
            fragment.openSecondaryPageOf(targetGroup)
        } else {
            fragment.onTemplateItemClick(
                group = bannerGroup,
                index = bannerGroup.resourceList?.indexOf(bannerItem) ?: 0
            )
        }
    }
}
