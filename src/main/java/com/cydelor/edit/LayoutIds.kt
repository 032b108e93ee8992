package com.cydelor.edit

/** Layout ids the edit module's views inflate. */
object LayoutIds {
    @JvmField val unlockConfirm = R.layout.edit_unlock_confirm
}
