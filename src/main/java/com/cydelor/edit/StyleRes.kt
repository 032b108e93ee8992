package com.cydelor.edit

/** Styles of the edit dialogs. */
object StyleRes {
    @JvmField val DIALOG_THEME = R.style.EditDialogTheme
    @JvmField val WINDOW_ANIMATION = R.style.EditBottomWindowAnimation
}
