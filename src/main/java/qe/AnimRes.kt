package qe

import gallery.R

/** Animations of the face guide. */
object AnimRes {
    @JvmField val closeEnter = R.anim.face_notice_close_enter
    @JvmField val closeExit = R.anim.face_notice_close_exit
}
