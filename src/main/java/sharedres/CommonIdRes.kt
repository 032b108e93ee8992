package sharedres

import com.cydelor.base.R

/** Shared view ids (the success animation of the feedback dialog). */
object CommonIdRes {
    @JvmField val successAnimation = R.id.fb_success_animation
}
