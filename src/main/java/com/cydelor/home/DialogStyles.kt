package com.cydelor.home

/** Dialog themes of the home screens. */
object DialogStyles {
    @JvmField val settingDialog = R.style.HomeSettingDialog
    @JvmField val fullScreenDialog = R.style.HomeFullScreenDialog
}
