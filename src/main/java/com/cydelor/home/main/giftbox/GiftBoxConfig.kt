package com.cydelor.home.main.giftbox

/** What [GiftBoxDialog] shows when it is opened without a listener: its title. */
class GiftBoxConfig(val title: CharSequence?)
