package com.cydelor.base

/**
 * The app user's id (the device id home hands over at start), kept in the preferences so later
 * requests and reports can name the user.
 */
class UserInfoManager private constructor() {

    companion object {
        private val shared by lazy { UserInfoManager() }

        @JvmStatic
        fun getInstance(): UserInfoManager = shared
    }

    /** Kept where the settings, the AI tasks and the feedback read it ([AppSettings.getUserId]). */
    fun setUserId(userId: String?) {
        AppSettings.getInstance().setUserId(userId ?: "")
    }
}
