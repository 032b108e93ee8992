package com.cydelor.home.main.giftbox

import com.cydelor.base.bean.TemplateItem

/** Hears the gift-box reward ad of [GiftBoxManager] being shown. */
interface GiftBoxShowListener {
    fun onShow()
}

/** Hears the gift-box reward ad of [GiftBoxManager] being closed. */
interface GiftBoxDismissListener {
    fun onDismiss()
}

/** The buttons of [GiftBoxDialog]. */
interface GiftBoxDialogListener {
    fun onClaim()
    fun onClose()
}

/** The buttons of [GiftBoxNoticeDialog]. */
interface NoticeDialogListener {
    fun onClaim()
    fun onClose()
}

/** A template picked from the reward list of [GiftBoxHelper], or the list closed. */
interface GiftBoxRewardListener {
    fun onRewardClick(template: TemplateItem)
    fun onDismiss()
}
