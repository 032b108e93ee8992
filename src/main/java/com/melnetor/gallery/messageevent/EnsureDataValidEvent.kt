package com.melnetor.gallery.messageevent

/** Asks the screen to check that the shown media still exist. */
class EnsureDataValidEvent
