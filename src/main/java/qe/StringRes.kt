package qe

import gallery.R

/** Strings of the face guide. */
object StringRes {
    @JvmField val faceNoticeTip = R.string.face_notice_tip
}
