package com.cydelor.edit

import com.cydelor.edit.R

/** Style resource ids of the edit dialogs. */
object StyleRes {
    @JvmField val DIALOG_THEME = R.style.DialogTheme
    @JvmField val WINDOW_ANIMATION = android.R.style.Animation_Dialog
}
