package commonres

import common.R

/** Texts shared by the editors' dialogs. */
object CommonStrings {
    @JvmField val cancel = R.string.cancel
    @JvmField val confirm = R.string.confirm
}
