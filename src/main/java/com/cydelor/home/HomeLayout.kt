package com.cydelor.home

/** Layout resource ids that the home screens read by name. */
object HomeLayout {
    @JvmField val activity_detail_vertical = R.layout.activity_detail_vertical
    @JvmField val item_group_pager = R.layout.home_item_group_pager
    @JvmField val item_placeholder = R.layout.home_item_placeholder
    @JvmField val item_template_list = R.layout.home_item_template_list
    @JvmField val item_tool = R.layout.home_item_tool
    @JvmField val settingDialog = R.layout.home_dialog_setting
}
