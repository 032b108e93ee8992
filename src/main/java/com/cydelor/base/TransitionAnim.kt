package com.cydelor.base

/** Page transition animations: forward (open), back (close) and the alpha variant. */
object TransitionAnim {
    @JvmField val FORWARD_ENTER = R.anim.router_slide_in_right
    @JvmField val FORWARD_EXIT = R.anim.router_slide_out_left
    @JvmField val BACK_ENTER = R.anim.router_slide_in_left
    @JvmField val BACK_EXIT = R.anim.router_slide_out_right
    @JvmField val ALT_ENTER = R.anim.router_fade_in
    @JvmField val ALT_EXIT = R.anim.router_fade_out
}
