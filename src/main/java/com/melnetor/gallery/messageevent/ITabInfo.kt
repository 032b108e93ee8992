package com.melnetor.gallery.messageevent

/** The gallery tab that shows: its type (0 photos, 1 videos, 2 faces) and its name. */
interface ITabInfo {
    fun getTabType(): Int
    fun getTabName(): String
}
