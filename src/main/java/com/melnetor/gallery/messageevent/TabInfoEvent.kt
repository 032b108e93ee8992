package com.melnetor.gallery.messageevent

/** A gallery tab came into view. */
class TabInfoEvent(val tabInfo: ITabInfo)
