package com.cydelor.base

import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.SpUtils

/**
 * The app user's id (the device id home hands over at start), kept in the preferences so later
 * requests and reports can name the user.
 */
class UserInfoManager private constructor() {

    companion object {
        private const val KEY_USER_ID = "user_info_user_id"
        private val shared by lazy { UserInfoManager() }

        @JvmStatic
        fun getInstance(): UserInfoManager = shared
    }

    fun setUserId(userId: String?) {
        SpUtils.putString(AppContextHolder.getContext(), KEY_USER_ID, userId ?: "")
    }
}
