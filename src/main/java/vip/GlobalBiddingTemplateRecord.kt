package vip

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.UnlockManager

/**
 * How a non-VIP user gets a template that is not a VIP one: a free template (no price) opens at
 * once, a priced one is locked until a rewarded ad unlocks it (UnlockManager).
 */
class GlobalBiddingTemplateRecord {

    /** A template with no price to pay (none set, or 0). */
    fun isFree(item: TemplateItem): Boolean = item.isFree && (item.price <= 0 || item.price >= NO_PRICE)

    /** A priced template not yet unlocked by a rewarded ad: the use button needs the ad. */
    fun isLocked(item: TemplateItem): Boolean =
        !item.isNeedSubscribe && !isFree(item) && !UnlockManager.isUnlocked(item)
}

/** The price a template carries when it has none set (TemplateItem's default). */
private const val NO_PRICE = 99999
