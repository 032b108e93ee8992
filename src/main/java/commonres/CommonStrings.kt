package commonres

import com.cydelor.edit.R

/** Shared button texts. */
object CommonStrings {
    @JvmField val confirm = R.string.ref_common_confirm
    @JvmField val cancel = R.string.ref_common_cancel
}
