package qe

import gallery.R

/** Sizes of the face guide's example pictures. */
object DimenRes {
    @JvmField val aigcExampleHeight = R.dimen.face_notice_aigc_example_height
    @JvmField val aigcExampleMargin = R.dimen.face_notice_aigc_example_margin
    @JvmField val ltxExampleMargin = R.dimen.face_notice_ltx_example_margin
}
