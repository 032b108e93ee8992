package res

import com.cydelor.edit.R

/** Dimension resource ids of the edit dialogs. */
object DimenRes {
    @JvmField val DIALOG_MARGIN = R.dimen.ref_dialog_margin
    @JvmField val DIALOG_PADDING = R.dimen.ref_dialog_padding
}
