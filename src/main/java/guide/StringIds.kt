package guide

import common.R

/** Texts of the guide dialogs. */
object StringIds {
    @JvmField val cancel = R.string.cancel
    @JvmField val confirm = R.string.confirm
}
