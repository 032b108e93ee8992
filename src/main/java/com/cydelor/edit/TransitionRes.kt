package com.cydelor.edit

/** Screen transitions of the edit screens. */
object TransitionRes {
    @JvmField val animIn = R.anim.router_fade_in
    @JvmField val animOut = R.anim.router_fade_out
}
