package com.lanbetec

/** A jump the gallery hands to its screen ([GalleryView.onJump]). */
class JumpInfo(private val navigation: GalleryNavigation) {
    /** The postcard or Intent to start. */
    fun target(): Any? = navigation.target
}
