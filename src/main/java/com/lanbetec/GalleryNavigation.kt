package com.lanbetec

/** Where a gallery pick goes on to: a router postcard (NavigationIntentBuilder) or an Intent. */
class GalleryNavigation(val target: Any?)
